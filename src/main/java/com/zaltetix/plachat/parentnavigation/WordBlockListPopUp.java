/*
 * Shows the stored list of blocked words and lets the user add and remove words. onCreate copies
 * the words out of LocalStorageHandler into word_list, and AddwordAdapter is given that same list
 * object. The add and delete handlers therefore change the list in one place and then refresh the
 * adapter. Every change is made both in the list and in local storage.
 */
package com.zaltetix.plachat.parentnavigation;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevel.safekidschat.ImageLoader;
import com.gardevel.safekidschat.R;
import com.zaltetix.playchat.services.IMService;
import com.zaltetix.playchat.tools.LocalStorageHandler;

import java.util.ArrayList;
import java.util.List;

public class WordBlockListPopUp extends ListActivity{
	
	EditText word_field;
	Button word_add;
	
	 AddwordAdapter adapter;
	 /**
	  * Shared with AddwordAdapter by reference, so this is the list on screen.
	  */
	 List<String> word_list = new ArrayList<String>();
	 LocalStorageHandler localstoragehandler;
		SQLiteDatabase db;
		Cursor c ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wordblock_popup);
		
		
		localstoragehandler = new LocalStorageHandler(getApplicationContext());
		String Word;
		
		// Reads column "androidim_words" of every row; a null or empty cursor leaves the list
		// empty.
		c=localstoragehandler.getBlockWords();
		 if (c != null ) {
		if  (c.moveToFirst()) {
		 do {
				Word=c.getString(c.getColumnIndex("androidim_words")); 
				
				if(c.getCount() > 0)
				{
				Log.e(Word, "Word Name");
				word_list.add(Word);
				}
				else
				{
					Log.e("Blank database", "Word Name");
				}
				
		      } while(c.moveToNext());
		}
		c.close();
		 }
		
		
		word_field = (EditText)findViewById(R.id.word_field);
		word_add = (Button)findViewById(R.id.word_add);
		
		word_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String word=word_field.getText().toString().trim();
				// Blank or whitespace-only input is ignored; duplicate words are not checked.
				if(word.length() >0 )
				{
					word_list.add(word);
					word_field.setText("");
					// A failing insert is swallowed: the word stays in the on-screen list, and
					// only the toast is skipped.
					try
					{
					localstoragehandler.insertWordBlock(word);
					Toast.makeText(getApplicationContext(), "Words Added Successfully", 
							 	Toast.LENGTH_SHORT).show();
					}catch (Exception e) {
					}
					// adapter is assigned further down, but a click can only arrive after onCreate
					// has returned.
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		TextView empty = new TextView(getApplicationContext());
		empty.setText("No Word.");
		getListView().setEmptyView(empty);
		
		adapter=new AddwordAdapter(WordBlockListPopUp.this, word_list);
		setListAdapter(adapter);
		
	}
	
	
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}
	class AddwordAdapter extends BaseAdapter
	{
		private Context mContext;
		SharedPreferences settings;
		String user_Id;
		ImageLoader loader;
		List<String> word_list = new ArrayList<String>();
		private LayoutInflater inflater = null;
		String buddy_img_code;
		int position;
		
		public AddwordAdapter(Context context,List<String> word_list)
		{
			loader = new ImageLoader(mContext);
			mContext = context;
			// Keeps the caller's list rather than a copy, so words the activity adds show up after
			// notifyDataSetChanged.
			this.word_list = word_list;
			inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return word_list.size();
		}

		@Override
		public String getItem(int position) {
			return word_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			this.position=position;
			
			View vi = convertView;
			final ViewHolder holder ;

			// Rows are recycled: a new row has its views found once and kept in a ViewHolder tag.
			if (vi == null) {
				vi = inflater.inflate(R.layout.wordblock_item, null);
				holder = new ViewHolder();	
				
				holder.name = (TextView) vi.findViewById(R.id.word);
				holder.btnDelete = (ImageView) vi.findViewById(R.id.btnDelete);

				vi.setTag(holder);

			} else {

				holder = (ViewHolder) vi.getTag();
			
			}
			
			String word = word_list.get(position);
			
			
			holder.name.setText(word);
			
			final String name = holder.name.getText().toString();

			
			// Set again on every bind, so the listener holds this row's current position and word;
			// after a removal, notifyDataSetChanged rebinds the rows with their shifted positions.
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					word_list.remove(position);
					// The list removes by position, while storage deletes by IMService.USERNAME
					// and the word text.
					localstoragehandler.delete_wordBlock_record(IMService.USERNAME, name);
					notifyDataSetChanged();	
				}
			});
			
			
			return vi;
		}

		class ViewHolder {
			TextView name;
			ImageView btnDelete; 
		}
		
	}
	
}
