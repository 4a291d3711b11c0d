package com.gardalia.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * The hosting activity must implement LoginDialogListener, otherwise onAttach throws.
 */
public class LoginDialog extends DialogFragment{
	/** The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface LoginDialogListener {
        public void onLoginDialogLogin(DialogFragment dialog, String userMail, String userPassword);
        public void onLoginDialogCancel(DialogFragment dialog);
    }
    
    // Use this instance of the interface to deliver action events
    private LoginDialogListener mListener;
    private EditText emailEntry = null;
    private EditText passwdEntry = null;
    
    /**
     * Values given before onCreateDialog builds the fields are kept here and copied into them once
     * they exist.
     */
    private String tmpEmail = "";
    private String tmpPasswd = "";
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.login_dialog, null);
        
        builder.setTitle(R.string.login_dialog_title)
                .setView(view)
               // Add action buttons
               .setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                   // The standard AlertDialog buttons close the dialog after this listener
                   // returns.
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       mListener.onLoginDialogLogin(LoginDialog.this, emailEntry.getText().toString(),
                    		   passwdEntry.getText().toString());
                   }
               })
               .setNegativeButton(R.string.login_dialog_cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the negative button event back to the host activity
                       mListener.onLoginDialogCancel(LoginDialog.this);
                   }
               });
        // The fields are looked up after the buttons are set, but the button listeners read them
        // only on click, when they are already assigned.
        emailEntry = (EditText)view.findViewById(R.id.username);
        if(tmpEmail != ""){
        	emailEntry.setText(tmpEmail);
        }
        passwdEntry = (EditText)view.findViewById(R.id.password);
        if(tmpPasswd != ""){
        	passwdEntry.setText(tmpPasswd);
        }
        return builder.create();
    }
	
	// Override the Fragment.onAttach() method to instantiate the LoginDialogListener
    @Override
    public void onAttach(Activity activity) {
        // Casting here makes a host without the interface fail as soon as it attaches, with a
        // clear message, instead of on the first button press.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the LoginDialogListener so we can send events to the host
            mListener = (LoginDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement LoginDialogListener");
        }
    }

    /**
     * Auxiliar function to make it easy to save the email field from the parent activity
     * @param email
     */
    public void setUserEmail(String email){
    	// Once the dialog is built the value goes straight into the field; before that it is
    	// stored for onCreateDialog.
    	if(emailEntry != null){
    		emailEntry.setText(email);
    	}else{
    		tmpEmail = email;
    	}
    }
    
    /**
     * Needs the dialog to be created first; before that emailEntry is null and this throws.
     */
    public String getUserEmail(){
    	return emailEntry.getText().toString();
    }
    /**
     * Auxiliar function to make it easy to save the password field from the parent activity
     * @param pass
     */
    public void setPassword(String pass){
    	if(passwdEntry == null){
    		tmpPasswd = pass;
    	}else{
    		passwdEntry.setText(pass);
    	}
    	
    }
    
    /**
     * Needs the dialog to be created first; before that passwdEntry is null and this throws.
     */
    public String getPassword(){
    	return passwdEntry.getText().toString();
    }
	
}
