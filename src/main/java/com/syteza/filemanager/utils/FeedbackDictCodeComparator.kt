/*
 * Orders FeedBackDict entries by ascending code; compareValues puts a null code first.
 */
package com.syteza.filemanager.utils

import java.util.Comparator

private class FeedbackDictCodeComparator : Comparator<FeedbackUtil.FeedBackDict> {
    override fun compare(o1: FeedbackUtil.FeedBackDict, o2: FeedbackUtil.FeedBackDict): Int {
        return compareValues(o1.code, o2.code)
    }
}
