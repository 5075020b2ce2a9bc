/*
 * Builds standalone TextView, EditText and RadioButton widgets by inflating fixed template layouts
 * through the activity's inflater.
 */
package com.prirazo.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirazo.R;

public final class ComponenteFactory {
	
	private ComponenteFactory() {
		
	}
	
	public static TextView createTextView(Activity activity) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// With a null parent, the template root's layout_ attributes are not applied, so the
		// caller must set LayoutParams when adding the view. A root of another type throws
		// ClassCastException.
		TextView textView = (TextView) layoutInflater.inflate(R.layout.text_view_template, null);
		
		return textView;
	}
	
	public static EditText createEditText(Activity activity) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		EditText editText = (EditText) layoutInflater.inflate(R.layout.edit_text_template, null);
		
		return editText;
	}
	
	public static RadioButton createRadioButton(Activity activity) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.radio_button_item, null);
		
		return radioButton;
	}
}
