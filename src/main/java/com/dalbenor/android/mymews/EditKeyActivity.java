/*
 * Lets the user edit nine keyword strings kept in the private "myNews" preferences file. onCreate
 * binds nine text fields and two buttons, then fills each field from preference keys "key1" to
 * "key9". onClick either writes all nine fields back and closes with RESULT_OK, or closes without
 * saving, so the caller sees RESULT_OK only after a save.
 */
package com.dalbenor.android.mymews;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditKeyActivity extends Activity implements View.OnClickListener{
	String key_1, key_2, key_3, key_4, key_5, key_6, key_7, key_8, key_9;
	private static final String TAG = "myNews";
	private static final boolean D = true;
	
	EditText edit_1,edit_2,edit_3,edit_4,edit_5,edit_6,edit_7,edit_8,edit_9;
	Button btn_save, btn_cancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0xffffcc00 is an ARGB value whose leading ff makes the title colour fully opaque.
		setTitleColor(0xffffcc00);
		setContentView(R.layout.edit_key);
		
		edit_1 = findViewById(R.id.key_1); 
		edit_2 = findViewById(R.id.key_2); 
		edit_3 = findViewById(R.id.key_3); 
		edit_4 = findViewById(R.id.key_4); 
		edit_5 = findViewById(R.id.key_5); 
		edit_6 = findViewById(R.id.key_6); 
		edit_7 = findViewById(R.id.key_7); 
		edit_8 = findViewById(R.id.key_8); 
		edit_9 = findViewById(R.id.key_9); 
		
		btn_save = findViewById(R.id.btn_reg);
		btn_save.setOnClickListener(this);
		btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
	    // Uses the same file name and mode as onClick, so reads and writes hit one store; only the
	    // first two slots have preset fallbacks, and the rest start empty until something is
	    // saved.
	    SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
	    edit_1.setText(settings.getString("key1", "뉴스속보"));
	    edit_2.setText(settings.getString("key2", "기상특보"));
	    edit_3.setText(settings.getString("key3", ""));
	    edit_4.setText(settings.getString("key4", ""));
	    edit_5.setText(settings.getString("key5", ""));
	    edit_6.setText(settings.getString("key6", ""));
	    edit_7.setText(settings.getString("key7", ""));
	    edit_8.setText(settings.getString("key8", ""));
	    edit_9.setText(settings.getString("key9", ""));
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.btn_reg)
		{	
		    // Every field is stored, empty ones included, so clearing a field saves "" and later
		    // reads return "" instead of the preset fallback.
		    SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    
		    editor.putString("key1", edit_1.getText().toString());
		    editor.putString("key2", edit_2.getText().toString());
		    editor.putString("key3", edit_3.getText().toString());
		    editor.putString("key4", edit_4.getText().toString());
		    editor.putString("key5", edit_5.getText().toString());
		    editor.putString("key6", edit_6.getText().toString());
		    editor.putString("key7", edit_7.getText().toString());
		    editor.putString("key8", edit_8.getText().toString());
		    editor.putString("key9", edit_9.getText().toString());
		    
		    // commit writes synchronously, so the new values are stored before the activity
		    // reports RESULT_OK and closes.
		    editor.commit();
			setResult(RESULT_OK, new Intent()); 
			finish();			
		}
		else if(v.getId() == R.id.btn_cancel)
		{
			// No setResult here, so the caller receives the default RESULT_CANCELED and the
			// preferences stay untouched.
			finish();			
		}

	}

}
