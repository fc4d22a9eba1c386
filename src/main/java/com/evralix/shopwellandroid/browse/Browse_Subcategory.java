/*
 * Shows the subcategories of one meta-category. onCreate reads the meta-category's title, id and
 * image resource id from the intent, fills the header with the title and image, and requests that
 * meta-category's details with request code 0. processResult turns the "categories" array into
 * rows of id and name for the list adapter. A tapped row opens Browse_ProductCards, passing that
 * row's title and tag as the subcategory title and id.
 */
package com.evralix.shopwellandroid.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.listview.Subcategory_ArrayAdapter;
import com.evralix.shopwellandroid.util.listview.Subcategory_ListViewItem;

public class Browse_Subcategory extends EvraLixActivity implements AsyncResponse{
    private ListView listView;
    private Context context;
    private String MetacategoryTitle, MetacategoryID, MetacategoryImageID;

    private MobileAPI map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

        context = getApplicationContext();
        setContentView(R.layout.activity_browse_subcategory);


        Bundle bundle = getIntent().getExtras();
        // Without extras, the header keeps its layout defaults and MetacategoryID is still null
        // when the request path is built below.
        if(bundle!=null){
            ImageView headerImage = (ImageView) findViewById(R.id.headerListImageView);
            TextView headerText = (TextView) findViewById(R.id.headerListTextView);
            MetacategoryTitle = bundle.getString("MetacategoryTitle");              //metaCat title
            MetacategoryID = bundle.getString("MetacategoryID");                 //metaCat ID
            MetacategoryImageID = bundle.getString("MetacategoryImageID");          //metaCat Image
            // The image extra arrives as text and must be a decimal resource id; anything else
            // makes parseInt throw NumberFormatException out of onCreate.
            headerImage.setImageResource(Integer.parseInt(MetacategoryImageID));    //set metaCat img at top
            headerText.setText(MetacategoryTitle);                                  //set metaCat text at top
        }

        listView = (ListView) findViewById(R.id.listView1);
        // This screen makes only one request, so processResult does not check which.
        map = new MobileAPI(this, 0, "Loading...", true, "SWA");
        map.read("https://", "/metaCategory/show/" + MetacategoryID + ".json");
    }

    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        User.getInstance().resetFlaggedAvoid();
    }

    @Override
    public void processResult(String resultString, int which) {
        try {
            // Any non-object JSON, or a missing "categories" array, throws something other than
            // JsonSyntaxException, and it is caught below as well.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(resultString);
            JsonArray itemsArray = jsonObject.getAsJsonArray("categories");

            Subcategory_ListViewItem[] items= new Subcategory_ListViewItem[itemsArray.size()];
            for (int i = 0; i < itemsArray.size(); i++) {
                JsonObject item = (JsonObject) itemsArray.get(i);
                // As in Browse_Metacategory, toString keeps the JSON form of the id, so a numeric
                // 12 becomes "12". This text later becomes the SubcategoryID in the product search
                // paths.
                String subcategoryID = item.get("id").toString();
                String subcategoryTitle = item.get("name").getAsString();
                items[i] = new Subcategory_ListViewItem(subcategoryID, subcategoryTitle);
            }

            Subcategory_ArrayAdapter adapter = new Subcategory_ArrayAdapter(this, R.layout.listviewitem_subcategory, items);
            listView.setAdapter(adapter);
            // When one of the caught exceptions occurs, only a debug log is written and the list
            // is left with no adapter and no click handler.
            listView.setOnItemClickListener(new ListClickHandler());
        } catch (JsonSyntaxException | ClassCastException | NullPointerException e) {
            Log.d("SWA", e.toString());
        }
    }

    /**
     * Public and taking a View so that a layout's android:onClick can call it; plays the reverse
     * of the slide used on entry.
     */
    public void actionbarBack(View view){
        finish();
        overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
    }

    private class ListClickHandler implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's id is read from the title view's tag, which the adapter sets outside this
            // file; a missing tag makes toString throw NullPointerException.
            TextView textView = (TextView) view.findViewById(R.id.browseListTextView);
            Intent intent = new Intent(context, Browse_ProductCards.class);
            intent.putExtra("SubcategoryTitle", textView.getText().toString());
            intent.putExtra("SubcategoryID", textView.getTag().toString());
            startActivity(intent);
        }
    }
}
