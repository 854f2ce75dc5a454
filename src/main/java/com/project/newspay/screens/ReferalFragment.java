package com.project.newspay.screens;

import android.support.v4.app.Fragment;

/**
 * Declared by HomeActivity; no screen shows it yet.
 */
public class ReferalFragment extends Fragment {
}
