/*
 * Empty FragmentActivity subclass that adds no members or behaviour.
 */
package it.jalmetro.metrocitta.cc;

import androidx.fragment.app.FragmentActivity;

public class AAActivity extends FragmentActivity {
}
