/*
 * A Button that carries a public integer UID, path and name with setters. It has only the Context
 * constructor, so it cannot be inflated from XML layouts.
 */
package com.caltanex.laf.utils;

import android.content.Context;
import android.widget.Button;

public class AttButton extends Button {
    public int iUID;
    public String sPath;
    public String sName;

    public void setsName(String svName)
    {
        sName = svName;
    }

    public void setsPath(String svPath)
    {
        sPath = svPath;
    }

    public void setiUID(int ivUID)
    {
        iUID = ivUID;
    }

    public AttButton(Context context)
    {
        super(context);
    }
}
