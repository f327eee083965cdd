/*
 * Reads the children of the Additional_Stuff database node once, turns each into a FirebaseRecord
 * and lists them with bold titles and regular slogans. Tapping a row opens that record's url with
 * whatever app handles a view intent for it. The adapter, the click handler and the database
 * callback all share the records list, so a row position indexes straight into it. A progress
 * dialog covers the read and is dismissed on success, on failure and when the screen is destroyed.
 */
package com.fenvezo;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the records under the database node Additional_Stuff (title and slogan); a tap opens the
 * record's url.
 */
public class Additional_Stuff extends AppCompatActivity {
    PrefsManager session;
    ActivityHelper apiClient = new ActivityHelper(this);
    ListView listView;
    ArrayAdapter<FirebaseRecord> adapter;
    /**
     * Backing list of the adapter; only the database callback fills it, so the list is empty until
     * that read returns.
     */
    final ArrayList<FirebaseRecord> records = new ArrayList<FirebaseRecord>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_stuff);
        session = new PrefsManager(getApplicationContext());

        final Typeface oxygen = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");
        final Typeface oxygenBold = Typeface.createFromAsset(getAssets(), "fonts/oxygen_bold.ttf");
        listView = (ListView) findViewById(R.id.additionalList);
        // The row layout and titleTxt id let the base adapter inflate and recycle rows; it also
        // writes each record's toString into titleTxt, which getView then overwrites with the
        // title.
        adapter = new ArrayAdapter<FirebaseRecord>(this, R.layout.additional_stuff_item, R.id.titleTxt, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView title = (TextView) row.findViewById(R.id.titleTxt);
                TextView slogan = (TextView) row.findViewById(R.id.sloganTxt);
                title.setText(getItem(position).title);
                slogan.setText(getItem(position).slogan);
                title.setTypeface(oxygenBold);
                slogan.setTypeface(oxygen);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches records because the adapter is backed by this same list.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(records.get(position).url)));
            }
        });

        apiClient.showProgress(this, "Please wait...");
        // A single-value read fetches the node once and then detaches, so later changes to the
        // node do not refresh the list.
        FirebaseDatabase.getInstance().getReference("Additional_Stuff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so the list holds exactly the node's current children, in the
                // order the snapshot gives them.
                records.clear();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    records.add(snap.getValue(FirebaseRecord.class));
                }
                // The adapter does not watch the list itself, so it must be told the list changed
                // before it redraws.
                adapter.notifyDataSetChanged();
                apiClient.dismissProgress();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("Additional_Stuff", "Failed to read value.", databaseError.toException());
                apiClient.dismissProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.setAppVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        session.setAppVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here as well covers leaving the screen while the read is still pending, so no
        // progress dialog stays attached to a destroyed activity.
        apiClient.dismissProgress();
    }
}
