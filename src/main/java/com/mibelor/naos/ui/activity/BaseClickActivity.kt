package com.mibelor.naos.ui.activity

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** An activity that is the click listener of its own views; the subclass handles them in onClick. */
abstract class BaseClickActivity : AppCompatActivity(), View.OnClickListener
