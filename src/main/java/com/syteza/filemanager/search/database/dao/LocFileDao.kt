package com.syteza.filemanager.search.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.search.database.entities.LocFile

/**
 * Room DAO for loc_files. file_type 0 marks a document row; any other value marks a non-document
 * row.
 */
@Dao
interface LocFileDao : AbstractDao<LocFile> {
    // Insert file records in bulk
    @Insert
    fun insertAll(vararg locFiles: LocFile)

    // Delete all file records
    @Query("delete from loc_files")
    fun deleteAll()

    // Delete file records that specified by id
    @Query("delete from loc_files where id = :id")
    fun deleteById(id: Long): Int

    // Delete file records that specified by file path
    @Query("delete from loc_files where file_path = :filePath")
    fun deleteByFilePath(filePath: String): Int

    // Delete file records that specified by fileId
    @Query("delete from loc_files where f_id = :fileId")
    fun deleteByFileId(fileId: Long): Int

    // Delete NonDocumentLocFile
    @Query("delete from loc_files where file_type!=0;")
    fun deleteNonDocumentLocFile()

    // Delete all document file records
    @Query("delete from loc_files where file_type=0;")
    fun deleteAllDocumentLocFile()

    // Get all file records
    @Query("select * from loc_files")
    fun getAll(): List<LocFile>

    // Get file records that specified by id
    @Query("select * from loc_files where id = :id limit 1")
    fun get(id: Long): LocFile?


    // Get file records that specified by file id
    @Query("select * from loc_files where f_id = :fileId limit 1")
    fun getByFileId(fileId: Long): LocFile?


    // Get file records that specified by file ids
    @Query("select * from loc_files where f_id IN(:ids)")
    fun getByFileIds(ids: ArrayList<Int>): List<LocFile>


    // Get file record that specified by file path
    @Query("select * from loc_files where file_path IN (:filePath)")
    fun getByFilePath(filePath: String): LocFile?


    // Get file records in bulk that specified by document file type
    @Query("select * from loc_files where file_type = 0")
    fun getDocumentLocFile(): List<LocFile>

    // Get file records in bulk that specified by non document file type
    @Query("select * from loc_files where file_type != 0")
    fun getNonDocumentLocFile(): List<LocFile>


    // Get number of file records
    @Query("select count(*) from loc_files")
    fun getCount(): Int

    // Get file records which are not transformed to document
    @Query("select * from loc_files where transformed == 0")
    fun getUnTransformed(): List<LocFile>

    // Get number of file records which are not transformed to document
    @Query("select count(*) from loc_files where transformed == 0")
    fun getUnTransformedCount(): Int

    // Get all file records that do not contain .nomedia
    @Query(
        "select * from loc_files where file_path" +
                " not like '%/.nomedia/%'"
    )
    /**
     * Matches only paths containing a "/.nomedia/" directory segment, so a .nomedia file directly
     * in a folder is not excluded.
     */
    fun getNoMedia(): List<LocFile>

    // Get the list of files with path names that use a fuzzy query geoInfo field
    @Query(
        "select * from loc_files where file_path not like '%/.nomedia/%' and " +
                "file_type = 0 and (file_name like :keyword or geo_info like :keyword)"
    )
    /**
     * keyword is used as a LIKE pattern as passed in, so the caller must add any % wildcards.
     * Matches on file name or geo_info, for documents outside .nomedia directories only.
     */
    fun getByGeoInfoDocmentFile(keyword: String): List<LocFile>

    // Get filePathList with path names that use a fuzzy query geoInfo field
    @Query(
        "select file_path from loc_files where file_path not like '%/.nomedia/%' and " +
                "file_type = 0 and (file_name like :keyword or geo_info like :keyword)"
    )
    /**
     * Same filter as getByGeoInfoDocmentFile, but returns only the paths.
     */
    fun getByGeoInfoDocmentFilePathList(keyword: String): List<String>

    // Get the list of files with path names that use a fuzzy query geoInfo field
    @Query(
        "select * from loc_files where file_path not like '%/.nomedia/%' and " +
                "file_type != 0 and (file_name like :keyword or geo_info like :keyword)"
    )
    /**
     * Same as getByGeoInfoDocmentFile, but for rows with a non-zero file_type.
     */
    fun getByGeoInfoNonDocmentFile(keyword: String): List<LocFile>

    // Get filePathList with path names that use a fuzzy query geoInfo field
    @Query(
        "select file_path from loc_files where file_path not like '%/.nomedia/%' and " +
                "file_type != 0 and (file_name like :keyword or geo_info like :keyword)"
    )
    /**
     * Same filter as getByGeoInfoNonDocmentFile, but returns only the paths.
     */
    fun getByGeoInfoNonDocmentFilePathList(keyword: String): List<String>
}
