package com.appspot.sohguanh.IntervalRecorderAd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// Lets the user walk the folders and pick one. It starts in the "fileFolder" extra, or in the
// external storage folder when that is "", and returns the pick as the String[] extra "fileFolder".
public class IntervalRecorderFolder extends Activity
{
	private static final String UP = "..";

	private File m_folder;
	private TextView m_lblPath;
	private ArrayAdapter<String> m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder);

		String start = getIntent().getStringExtra("fileFolder");
		m_folder = (start == null || "".equals(start)) ? Environment.getExternalStorageDirectory() : new File(start);

		m_lblPath = (TextView)findViewById(R.id.txtPath);
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView)findViewById(R.id.lstFolders);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String name = m_adapter.getItem(position);
				show(UP.equals(name) ? m_folder.getParentFile() : new File(m_folder, name));
			}
		});

		Button select = (Button)findViewById(R.id.btnSelect);
		select.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent result = new Intent();
				result.putExtra("fileFolder", new String[] { m_folder.getAbsolutePath() });
				setResult(RESULT_OK, result);
				finish();
			}
		});

		show(m_folder);
	}

	// Shows the folder's path and its subfolders by name, after a ".." row unless it is the root.
	private void show(File folder)
	{
		m_folder = folder;
		m_lblPath.setText(folder.getAbsolutePath());

		ArrayList<String> names = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
					names.add(child.getName());
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

		m_adapter.clear();
		if (folder.getParentFile() != null)
			m_adapter.add(UP);
		m_adapter.addAll(names);
	}
}
