package com.brirevio.flowerframes.languageclasses;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.utility.GlobalFunction;

/**
 * Lists the languages GlobalFunction.set_locale_language supports. A pick is applied and stored
 * through setLocale, then the screen closes; the frames grid applies the stored language again
 * in its onResume.
 */
public class ChangeLanguage extends AppCompatActivity {
    ImageView iv_back;
    ListView lv_language;
    String[] language_name, language_code;
    GlobalFunction globalFunction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        globalFunction = new GlobalFunction(ChangeLanguage.this);
        iv_back = findViewById(R.id.iv_back);
        lv_language = findViewById(R.id.lv_language);

        // Parallel arrays: the shown name and the code setLocale takes.
        language_name = getResources().getStringArray(R.array.language_name);
        language_code = getResources().getStringArray(R.array.language_code);
        lv_language.setAdapter(new ArrayAdapter<String>(ChangeLanguage.this, android.R.layout.simple_list_item_1, language_name));
        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No phone region is passed; the picked code is stored as it is.
                globalFunction.setLocale(language_code[position], "");
                onBackPressed();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen being returned to enters with slide_nochange while this one leaves with
        // slide_down.
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }
}
