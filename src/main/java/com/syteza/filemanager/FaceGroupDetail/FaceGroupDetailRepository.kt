/*
 * Keeps the Application given at construction and declares no data methods of its own.
 */
package com.syteza.filemanager.FaceGroupDetail

import android.app.Application
import com.syteza.filemanager.model.BaseRepository

class FaceGroupDetailRepository(app: Application) : BaseRepository() {

    private val application: Application = app

    companion object {

    }
}
