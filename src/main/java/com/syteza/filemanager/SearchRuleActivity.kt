package com.syteza.filemanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the rules of the search field (opened from the rule button of FmSearchView): what the
 * search parser (search.parser.SearchCommandParser) reads in the typed text.
 */
class SearchRuleActivity : AppCompatActivity() {

    companion object {
        private val RULES = listOf(
            "Words separated by a space: only names that contain every word are found.",
            "Words separated by |: names that contain any one of the words are found.",
            "* stands for any number of characters, ? for exactly one character.",
            "A suffix such as .jpg or *.jpg finds files of that type.",
            "A date finds files of that period: a year (2023), a month (2023-05, 2023.5, 2023/05) or a day (2023-05-01, 20230501).",
            "At most ten words are read from one search."
        )

        fun start(context: Context) {
            val intent = Intent(context, SearchRuleActivity::class.java)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Search rules"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        RULES.forEachIndexed { index, rule ->
            list.addView(TextView(this).apply {
                text = "${index + 1}. $rule"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                setPadding(0, 0, 0, padding / 2)
            })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
