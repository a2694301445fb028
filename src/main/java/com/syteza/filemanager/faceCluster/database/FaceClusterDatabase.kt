/*
 * Declares the Room database over image, person, face, merge-group and not-similar-person tables,
 * and hands out one shared instance of it. The listed type converters let Room store the entities'
 * non-primitive fields. Room's generated subclass implements the abstract DAO accessors. Callers
 * get the database through getInstance and then reach the tables through those accessors.
 */
package com.syteza.filemanager.faceCluster.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.face.person.AgeConverter
import app.face.person.DoubleListConverter
import app.face.person.FaceDao
import app.face.person.IntListConverter
import app.face.person.ImageFileDao
import app.face.person.MatchValueConverter
import app.face.person.MergeGroupDao
import app.face.person.MergeGroupItem
import app.face.person.NotSimilarPerson
import app.face.person.NotSimilarPersonDao
import app.face.person.PersonDao
import app.face.person.PersonItem
import app.face.person.PriorityConverter
import app.face.person.RectWrapperConverter
import app.face.person.SizeConverter
import app.face.person.StatusConverter
import app.face.person.StringListWrapperConverter

@Database(
    entities = [ImageItem::class, PersonItem::class, FaceItem::class,MergeGroupItem::class,NotSimilarPerson::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(DoubleListConverter::class, IntListConverter::class, StringListWrapperConverter::class, RectWrapperConverter::class,StatusConverter::class,SizeConverter::class,MatchValueConverter::class,
    PriorityConverter::class,AgeConverter::class)
abstract class FaceClusterDatabase : RoomDatabase() {
    abstract fun imageDao(): FaceDao
    abstract fun personDao(): ImageFileDao
    abstract fun faceDao(): MergeGroupDao
    abstract fun albumDao(): NotSimilarPersonDao
    abstract fun recordDao(): PersonDao

    companion object{
        /**
         * Volatile, so a write made inside the lock is visible to threads that read the field.
         */
        @Volatile
        private var INSTANCE: FaceClusterDatabase? = null

        /**
         * Every call enters the lock, so at most one builder runs; later calls return the stored
         * instance.
         */
        fun getInstance(context: Context): FaceClusterDatabase {
            return synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    // The application context is used so the database does not keep a
                    // shorter-lived context that was passed in.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        FaceClusterDatabase::class.java,
                        "face_cluster_database" // 数据库名称
                    ).build()
                    INSTANCE = instance
                }
                instance
            }
        }
    }
}
