/*
 * Shows a list of categories, each with a text label and an image taken from parallel resource
 * arrays. Tapping a row returns that row's label and its position to the caller as the result,
 * then closes. The Up button closes without a result, using a custom closing animation.
 */
package com.project.newspay.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.project.newspay.R;
import com.project.newspay.adapter.ImageTextAdapter;

public class CategoriesActivity extends AppCompatActivity {

    ListView listView;
    ImageTextAdapter imtadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        listView = findViewById(R.id.lstView);

        Resources res = getApplicationContext().getResources();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Labels and images are matched by index, so both arrays must list the categories in the
        // same order.
        String[] items = res.getStringArray(R.array.categories);
        TypedArray img = res.obtainTypedArray(R.array.categories_images);

        imtadapter = new ImageTextAdapter(getApplicationContext(), R.layout.row_imagetext_item, items, img);
        listView.setAdapter(imtadapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("name",listView.getItemAtPosition(position).toString());
                // The row position is sent as a String, so a receiver must read it with
                // getStringExtra.
                returnIntent.putExtra("id", ""+position);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The transition is overridden right after finish, so this closing animation
                // replaces the default one.
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
