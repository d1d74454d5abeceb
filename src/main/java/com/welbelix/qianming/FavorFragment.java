/*
 * Shows the static objList in a list and lets the user copy, delete or dismiss an entry through a
 * three-choice dialog. onCreateView empties objList each time the view is built, so the list is
 * empty unless other code fills objList afterwards. The ArrayAdapter wraps that same list object,
 * so a delete through the adapter also removes the entry from objList.
 */
package com.welbelix.qianming;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FavorFragment extends Fragment
{
	ArrayAdapter<String> adapter;
	ListView lv;
    /**
     * Static, so every instance of the fragment and any other code reading it share one list.
     */
    public static List<String> objList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.favor, container, false);
    	try {
	    	objList.clear();

			// The adapter keeps a reference to objList, not a copy; adding to objList and calling
			// notifyDataSetChanged is enough to show new entries.
			adapter = new ArrayAdapter<String>(view.getContext(), R.layout.listitem2, R.id.listitemtxt, objList);

			lv = (ListView) view.findViewById(R.id.lv_favor);
			lv.setAdapter(adapter);
    	} catch (Exception e) {
    		
    	}

    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

            	// position is final, so the dialog acts on the entry that was tapped, even though
            	// the action runs later.
            	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            	
            	builder.setIcon(R.drawable.ic_launcher);
            	builder.setTitle("选择一个动作");
            	 final String[] items = new String[]{"复制","删除","取消"};
            	 
            	 builder.setItems(items, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			// which is the index into items: 0 copies the entry's text to the
            			// clipboard, 1 removes it, and any other value only shows a toast.
            			if (which == 0) {
            		         ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            		          cmb.setText(adapter.getItem(position));
            		          Toast.makeText(getActivity(),"复制成功", Toast.LENGTH_SHORT).show();                    		          
            		    }
            			else if(which == 1){
            				// The entry is removed by value, so if the list holds duplicate
            				// strings, the first equal one is removed.
            				adapter.remove(adapter.getItem(position));
            				adapter.notifyDataSetChanged();
            				Toast.makeText(getActivity(),"删除成功", Toast.LENGTH_SHORT).show(); 
            			}
            			else{
            				Toast.makeText(getActivity(),"取消操作", Toast.LENGTH_SHORT).show();  
            			}
            			
            		}
            	 });
            	 
            	builder.show();
            }
    	});
        
        return view;
    }
    
}
