package com.symetra.esrb;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The survey's picker. The "type" extra chooses the list: 1 ages and 2 states, one choice each, or
 * 3 platforms, several. "options" holds the current choice, keyed by list position, and is checked
 * again on opening. Done returns RESULT_OK with "options_text" (the chosen labels, comma-joined),
 * "options" and, for platforms, "options_platforms"; Back cancels.
 */
public class SelectPlatformsActivity extends AppCompatActivity {

    private ListView listView;
    private String[] choices;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_platforms);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        setTitle(intent.getStringExtra("title"));

        int arrayId = type == 1 ? R.array.survey_ages : type == 2 ? R.array.survey_states : R.array.survey_platforms;
        choices = getResources().getStringArray(arrayId);
        boolean multiple = type == 3;

        listView = (ListView) findViewById(R.id.optionsListView);
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, choices));

        SerializableSparseBooleanArrayContainer options =
                (SerializableSparseBooleanArrayContainer) intent.getSerializableExtra("options");
        if (options != null) {
            SparseBooleanArray checked = options.getSparseArray();
            for (int i = 0; i < checked.size(); i++) {
                listView.setItemChecked(checked.keyAt(i), checked.valueAt(i));
            }
        }

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    private void done() {
        // Only chosen rows are kept, so an empty array means nothing was chosen.
        SparseBooleanArray chosen = new SparseBooleanArray();
        ArrayList<String> labels = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < choices.length; i++) {
            if (checked.get(i)) {
                chosen.put(i, true);
                labels.add(choices[i]);
            }
        }

        Intent data = new Intent();
        data.putExtra("options_text", String.join(", ", labels));
        data.putExtra("options", new SerializableSparseBooleanArrayContainer(chosen));
        if (type == 3) {
            data.putStringArrayListExtra("options_platforms", labels);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
