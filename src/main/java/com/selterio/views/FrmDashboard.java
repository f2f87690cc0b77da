/*
 * An empty fragment with no view or behaviour of its own.
 */
package com.selterio.views;

import android.support.v4.app.Fragment;

public class FrmDashboard extends Fragment
{
}
