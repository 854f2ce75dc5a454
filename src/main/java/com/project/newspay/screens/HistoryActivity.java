/*
 * Builds an expandable earnings history for the signed-in user from Firestore "counts" documents.
 * prepareListData looks up the user by the stored "apikey", then loads that user's "counts" and
 * groups them. Each group is one distinct date string produced by sdf, and each child is one "
 * Week N" label from Calendar.WEEK_OF_MONTH inside that group. Every group and child label gets
 * "_total_income" appended: total sums "count" over all matching documents, and income sums only
 * those whose "status" is "1". The finished header list and child map go to ExpandableListAdapter
 * already in this encoded form.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.adapter.ExpandableListAdapter;
import com.project.newspay.utils.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Group labels; after loading, each holds "dateString_total_income" and is also the key into
     * listDataChild.
     */
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;

    SharedPreferences pref;

    ProgressBar loading_spinner;
    TextView history_error;

    FirebaseFirestore db;

    /**
     * One formatter shared by every grouping step; its pattern comes from Global.mobtimeFormat17,
     * and its time zone is set to the device default inside the loops, so headers follow local
     * time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat17);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        db = FirebaseFirestore.getInstance();
        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get the listview
        expListView = findViewById(R.id.lvExp);
        loading_spinner = findViewById(R.id.actvhistory_loading_spinner);
        history_error = findViewById(R.id.actvhistory_error);
        // The error text stays hidden until a query result shows there is nothing to list.
        history_error.setVisibility(View.GONE);

        // preparing list data
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        // The empty list and map made just above are replaced inside the query callback, so no
        // adapter is set on the list until that callback succeeds.
        prepareListData();

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the event unconsumed, so ExpandableListView still expands
                // or collapses the group itself.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false lets the click fall through to the default handling; children
                // have no action of their own.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The animation pair is the reverse of the closefrom/closeto order used when
                // ChannelActivity is opened.
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
	 * Preparing the list data
	 */
    private void prepareListData() {

        // The spinner shows and the list hides until one of the callbacks below settles the view.
        loading_spinner.setVisibility(View.VISIBLE);
        expListView.setVisibility(View.GONE);

        //get the userdetails
        db.collection("users").whereEqualTo("apikey", pref.getString("apikey","notfound")).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Exactly one user with this key is required, otherwise Global.logout
                        // runs; size()-1 is then index 0.
                        if (queryDocumentSnapshots.getDocuments().size()==1){
                            DocumentSnapshot currentuser = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size()-1);
                            //get history
                            db.collection("counts").whereEqualTo("userid",currentuser.getId()).get()
                                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                            JSONArray incomearray = new JSONArray();

                                            // Fresh containers on each result, so labels from an
                                            // earlier load are never mixed in.
                                            listDataHeader = new ArrayList<String>();
                                            listDataChild = new HashMap<String, List<String>>();

                                            int count = queryDocumentSnapshots.getDocuments().size();
                                            List<Integer> totalarray = new ArrayList<Integer>();
                                            // With no documents, the error text replaces the list
                                            // and no adapter is set.
                                            if (count==0){
                                                loading_spinner.setVisibility(View.GONE);
                                                expListView.setVisibility(View.GONE);
                                                history_error.setVisibility(View.VISIBLE);
                                            }
                                            else{
                                                Date date;
                                                String stringdate;
                                                Calendar calendar = Calendar.getInstance();

                                                //populating the group list
                                                for(int i = 0; i<count;i++){
                                                    // "time" is read through toString and parsed by the
                                                    // Date(String) constructor, so it must be in a form
                                                    // that constructor accepts. The header is that date
                                                    // formatted by sdf; headers keep first-seen order
                                                    // without duplicates.
                                                    date = new Date(queryDocumentSnapshots.getDocuments().get(i).get("time").toString());
                                                    sdf.setTimeZone(TimeZone.getDefault());
                                                    stringdate = sdf.format(date);

                                                    if(!listDataHeader.contains(stringdate)){
                                                        listDataHeader.add(stringdate);
                                                    }
                                                }

                                                //collect processed incomes
                                                for(int i = 0; i<count;i++) {
                                                    // matches("1") is a whole-string match, so only a
                                                    // status whose string form is exactly "1" counts as
                                                    // income; those documents' time and count are copied
                                                    // into incomearray as strings.
                                                    if (queryDocumentSnapshots.getDocuments().get(i).get("status").toString().matches("1")) {
                                                        JSONObject incomeobj = new JSONObject();
                                                        try {
                                                            incomeobj.put("time", queryDocumentSnapshots.getDocuments().get(i).get("time").toString());
                                                            incomeobj.put("count", queryDocumentSnapshots.getDocuments().get(i).get("count").toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        incomearray.put(incomeobj);
                                                    }
                                                }

                                                //populating the child list
                                                int parentsize = listDataHeader.size();
                                                int incomesize = incomearray.length();
                                                int totalsize;

                                                // Example: in one header period P, document A (week
                                                // 1, count 5, status 1), B (week 2, count 3, status
                                                // 0) and C (week 1, count 2, status 1) give header
                                                // "P_10_7" and children " Week 1_7_7" and " Week
                                                // 2_3_0".
                                                for (int j = 0; j< parentsize; j++){
                                                    List<String> childlist = new ArrayList<String>();
                                                    totalsize = 0;

                                                    for (int c = 0; c<count;c++){
                                                        date = new Date(queryDocumentSnapshots.getDocuments().get(c).get("time").toString());
                                                        sdf.setTimeZone(TimeZone.getDefault());
                                                        stringdate = sdf.format(date);
                                                        calendar.setTime(date);

                                                        // matches uses the header string as a pattern; for a
                                                        // date string with no pattern characters this
                                                        // amounts to plain equality.
                                                        if (stringdate.matches(listDataHeader.get(j))){
                                                            // WEEK_OF_MONTH follows the default Calendar's
                                                            // locale rules for the first day of the week, so the
                                                            // same date can get a different week number under
                                                            // another locale.
                                                            stringdate = " Week "+calendar.get(Calendar.WEEK_OF_MONTH);

                                                            if(!childlist.contains(stringdate)){
                                                                childlist.add(stringdate);
                                                            }
                                                            // Each "count" goes through Integer.parseInt, so it
                                                            // must be an integer string or the callback throws
                                                            // NumberFormatException.
                                                            totalsize = totalsize+ Integer.parseInt(queryDocumentSnapshots.getDocuments().get(c).get("count").toString());
                                                        }
                                                    }

                                                    int incometotal = 0;
                                                    for (int f = 0; f<incomesize; f++){
                                                        date = new Date(incomearray.optJSONObject(f).optString("time"));
                                                        sdf.setTimeZone(TimeZone.getDefault());
                                                        stringdate = sdf.format(date);
                                                        if (stringdate.matches(listDataHeader.get(j))){
                                                            // Income for the header sums only the status-"1"
                                                            // entries whose formatted time equals this header.
                                                            incometotal = incometotal + Integer.parseInt(incomearray.optJSONObject(f).optString("count"));
                                                        }
                                                    }

                                                    stringdate = listDataHeader.get(j);
                                                    // Keeps the plain date string before the header is
                                                    // overwritten, because the week loops below must
                                                    // compare against it, not against the encoded label.
                                                    String month = stringdate;
                                                    // The header becomes, for example, "P_10_7";
                                                    // ExpandableListAdapter receives this encoded form.
                                                    listDataHeader.set(j,stringdate+"_"+totalsize+"_"+incometotal);

                                                    int size = childlist.size();
                                                    int childtotal,incometotalperweek;

                                                    for (int k = 0; k<size; k++){
                                                        childtotal = 0;
                                                        for (int i1 = 0; i1<count;i1++){
                                                            date = new Date(queryDocumentSnapshots.getDocuments().get(i1).get("time").toString());
                                                            calendar.setTime(date);
                                                            // A week label counts only the documents of this
                                                            // header's month.
                                                            stringdate = " Week "+calendar.get(Calendar.WEEK_OF_MONTH) ;

                                                            if (stringdate.matches(childlist.get(k)) && sdf.format(date).matches(month)){
                                                                childtotal = childtotal+Integer.parseInt(queryDocumentSnapshots.getDocuments().get(i1).get("count").toString());
                                                            }
                                                        }

                                                        incometotalperweek = 0;
                                                        for (int f1 = 0; f1<incomesize; f1++){
                                                            date = new Date(incomearray.optJSONObject(f1).optString("time"));
                                                            calendar.setTime(date);

                                                            stringdate = " Week "+calendar.get(Calendar.WEEK_OF_MONTH) ;


                                                            // The week's income applies the same week and header
                                                            // filter, but only to the status-"1" entries in
                                                            // incomearray.
                                                            if (stringdate.matches(childlist.get(k)) && sdf.format(date).matches(month)){
                                                                incometotalperweek = incometotalperweek+Integer.parseInt(incomearray.optJSONObject(f1).optString("count"));
                                                            }
                                                        }

                                                        stringdate = childlist.get(k);
                                                        // The child label is overwritten only after both
                                                        // week loops, because childlist.get(k) must still
                                                        // hold the bare week label while they run.
                                                        childlist.set(k,stringdate+"_"+childtotal+"_"+incometotalperweek);
                                                    }

                                                    // Keyed by the encoded header set at the top of this
                                                    // pass, so the adapter finds the children under the
                                                    // label it displays.
                                                    listDataChild.put(listDataHeader.get(j), childlist); // Header, Child data
                                                }

                                                listAdapter = new ExpandableListAdapter(getApplicationContext(), listDataHeader, listDataChild);
                                                expListView.setAdapter(listAdapter);
                                                loading_spinner.setVisibility(View.GONE);
                                                history_error.setVisibility(View.GONE);
                                                expListView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            loading_spinner.setVisibility(View.GONE);
                                            // On failure the list is shown again with whatever
                                            // adapter it already has, possibly none, and the error
                                            // text stays hidden.
                                            expListView.setVisibility(View.VISIBLE);
                                            Log.e("e",e.getMessage());
                                            Toast.makeText(getApplicationContext(),"Unable to proceed. Please check your internet",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                        else{
                            Global.logout(HistoryActivity.this);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("e",e.getMessage());
                        loading_spinner.setVisibility(View.GONE);
                        expListView.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),"Unable to proceed. Please check your internet",Toast.LENGTH_SHORT).show();
                    }
                })
        ;
    }
}
