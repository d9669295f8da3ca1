package com.zennomex.addmusic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.storage.GetFolderPath;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the videos the editors saved in the gallery folder. Opening one shows it in
 * AddMusicActivity, where only sharing is offered.
 */
public class MyCreationsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private File[] videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creations);

        videos = new File(GetFolderPath.getFolderPath(this)).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        });
        // The names carry the date they were made, so sorting them puts the oldest first.
        Arrays.sort(videos);
        String[] names = new String[videos.length];
        for (int i = 0; i < videos.length; i++) {
            names[i] = videos[i].getName();
        }

        ListView lvCreations = (ListView) findViewById(R.id.lvCreations);
        lvCreations.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvCreations.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddMusicActivity.class);
        intent.putExtra("path", videos[position].getAbsolutePath());
        intent.putExtra("context", "my_creations");
        startActivity(intent);
    }
}
