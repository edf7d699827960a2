package com.talletia.mifavor.androidx.preference;

/**
 * Stand-in for the maker's widget SDK preference page: the androidx PreferenceFragmentCompat.
 */
public abstract class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {
}
