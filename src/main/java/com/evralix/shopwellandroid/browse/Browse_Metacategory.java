/*
 * Shows the top level of the browse tree. When a network connection is up, it requests the
 * meta-category list and turns each entry into a row holding an id, a name and an image name,
 * which it hands to a list adapter. Tapping a row reads the title and two tags back off that row's
 * views and opens Browse_Subcategory with them, so the tags set by the adapter are the only link
 * between the parsed data and the next screen. Without a connection a dialog is shown and no
 * request is made.
 */
package com.evralix.shopwellandroid.browse;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.listview.Metacategory_ArrayAdapter;
import com.evralix.shopwellandroid.util.listview.Metacategory_ListViewItem;

public class Browse_Metacategory extends EvraLixActivity {
    private ListView listView;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides this screen in from the right; actionbarBack plays the mirror pair of animations
        // when leaving.
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

        context = getApplicationContext();
        setContentView(R.layout.activity_browse_metacategory);

        listView = (ListView) findViewById(R.id.listView1);
        // Runs on every creation, so a recreated activity, for example after rotation, requests
        // the list again.
        getBROWSE();
    }

    private void getBROWSE(){
        // evraLixConnMgr comes from EvraLixActivity; a null NetworkInfo means there is no active
        // network and is handled the same as a disconnected one.
        NetworkInfo networkInfo = evraLixConnMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // The list is filled once the response arrives; the screen does not wait for it.
            new MobileAPI_Get(Browse_Metacategory.this) {
                @Override
                protected void onPostExecute(String jsonResults) {
                    try {
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(jsonResults);
                        JsonArray itemsArray = jsonObject.getAsJsonArray("meta_categories");

                        Metacategory_ListViewItem[] items= new Metacategory_ListViewItem[itemsArray.size()];
                        for (int i = 0; i < itemsArray.size(); i++) {
                            JsonObject item = (JsonObject) itemsArray.get(i);
                            // toString keeps the JSON form of the id: a numeric 12 becomes "12",
                            // while a string id would keep its surrounding quote marks. The name
                            // below uses getAsString, so it has no quotes.
                            String metaCategoryID = item.get("id").toString();
                            String metaCategoryTitle = item.get("name").getAsString();
                            // Takes the sixth '/'-separated segment of the image path and drops everything
                            // from the first dot. With "a/b/c/d/e/pic.png.x" that gives "pic"; a path with
                            // fewer than six segments throws ArrayIndexOutOfBoundsException, which the
                            // catch does not handle.
                            String imageName = itemsArray.get(i).getAsJsonObject().get("image").getAsString().split("/")[5].split("\\.")[0];
                            items[i] = new Metacategory_ListViewItem(metaCategoryID, metaCategoryTitle, imageName);
                        }

                        Metacategory_ArrayAdapter adapter = new Metacategory_ArrayAdapter(Browse_Metacategory.this, R.layout.listviewitem_metacategory, items);
                        // The adapter and the click handler are set only after the whole array has
                        // been parsed; if any step above throws, the catch leaves the list with
                        // neither.
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new ListClickHandler());
                    } catch (JsonSyntaxException | ClassCastException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }.execute("https://", "/metaCategory/list.json");
        } else {
            displayConnectionDialog();
        }
    }

    /**
     * Public and taking a View so that a layout's android:onClick can call it; the transition is
     * overridden right after finish so this exit plays the reverse slide.
     */
    public void actionbarBack(View view) {
        finish();
        overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
    }

    private class ListClickHandler implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both tags are set outside this file by the adapter; a view without a tag makes
            // toString throw NullPointerException here. The image tag must be a decimal resource
            // id, because Browse_Subcategory parses it with Integer.parseInt.
            TextView textView = (TextView) view.findViewById(R.id.browseListTextView);
            ImageView imageView = (ImageView) view.findViewById(R.id.browseListImageView);
            Intent intent = new Intent(context, Browse_Subcategory.class);
            intent.putExtra("MetacategoryTitle", textView.getText().toString());
            intent.putExtra("MetacategoryID", textView.getTag().toString());
            intent.putExtra("MetacategoryImageID", imageView.getTag().toString());
            startActivity(intent);
        }
    }

}
