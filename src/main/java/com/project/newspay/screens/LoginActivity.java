/*
 * Takes a typed e-mail and looks it up in the Firestore users collection. On exactly one match it
 * stores that user's apikey and name in the "pref" prefs, then replaces itself with the home
 * screen. An empty field stops before any query. No match or several matches show a dialog and
 * leave the screen open, and a failed query shows a connection dialog.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.utils.Global;

/**
 * Signs in by e-mail: the single "users" document with that e-mail gives the apikey and name
 * that the other screens read from the prefs.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        db = FirebaseFirestore.getInstance();
        email = findViewById(R.id.login_email);
        Button signin = findViewById(R.id.login_button);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so spaces around the address neither count as input nor spoil the exact
                // match.
                login(email.getText().toString().trim());
            }
        });
    }

    void login(String address) {
        if (address.isEmpty()) {
            email.setError(getResources().getString(R.string.enteremail));
            return;
        }
        db.collection("users").whereEqualTo("email", address).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Several users with the same e-mail are treated like none, since no
                        // single apikey can be picked.
                        if (queryDocumentSnapshots.getDocuments().size() == 1) {
                            DocumentSnapshot user = queryDocumentSnapshots.getDocuments().get(0);
                            // commit writes synchronously, so the apikey is already stored when
                            // HomeActivity starts. A user without a "name" field is stored as the
                            // text "null" through String.valueOf.
                            getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                                    .putString("apikey", user.get("apikey").toString())
                                    .putString("name", String.valueOf(user.get("name")))
                                    .commit();
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            overridePendingTransition(R.anim.closeto, R.anim.closefrom);
                            // finish drops sign-in from the back stack, so pressing back from home
                            // does not return here.
                            finish();
                        } else {
                            Global.createdialog(getResources().getString(R.string.nouser), LoginActivity.this);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Global.createdialog("Unable to proceed. Please check your internet", LoginActivity.this);
                    }
                });
    }
}
