/*
 * Reuses HomeActivity unchanged and declares no members of its own.
 */
package com.project.newspay.screens;

public class HomeActivitywithNoHistory extends HomeActivity {
}
