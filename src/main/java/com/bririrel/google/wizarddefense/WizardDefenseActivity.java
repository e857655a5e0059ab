package com.bririrel.google.wizarddefense;

import android.os.Bundle;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.unity3d.player.UnityPlayerActivity;

import galnofen.android.Galnofen;

/**
 * The launcher activity: Unity's player, with the SDKs started beside it and ADBrix's session
 * paired with its resume and pause.
 */
public class WizardDefenseActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDKs start after super.onCreate, so they receive an activity whose own setup is
        // done.
        Galnofen.start(this, savedInstanceState);
        AdPOPcornLauncher.initAdPOPcorn(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause, so each span in the foreground is one session.
        ADBrixManager.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ADBrixManager.endSession();
    }
}
