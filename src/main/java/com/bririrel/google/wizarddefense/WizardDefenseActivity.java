package com.bririrel.google.wizarddefense;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import galnofen.android.Galnofen;

/**
 * The launcher activity: Unity's player, with the SDKs started beside it.
 */
public class WizardDefenseActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Galnofen.start(this, savedInstanceState);
    }
}
