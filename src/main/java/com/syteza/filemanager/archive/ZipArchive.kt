package com.syteza.filemanager.archive
