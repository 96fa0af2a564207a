/*
 * Shows a fixed list of currency codes and names read from a string-array resource, where each
 * entry holds a code and a name separated by a semicolon.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity representing list of currencies
 */
public class CurrenciesActivity extends DefaultActivity {

	private static final String	CODE = "code", NAME = "name";

	private ArrayList<HashMap<String, String>>			items;

	private ListView lvItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currencies);

		lvItems = (ListView) findViewById(R.id.lvItems);

		if ((savedInstanceState != null) && savedInstanceState.containsKey("items")) {
			items = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("items");
		} else {
			String[] array = getResources().getStringArray(R.array.currencies);
			items = new ArrayList<>();
			for (String c : array) {
				// Example: the entry "A;B" gives code A and name B; any text after a second
				// semicolon is ignored.
				String[] cc = c.split(";");
				HashMap<String, String> item = new HashMap<>();
				item.put(CODE, cc[0]);
				item.put(NAME, cc[1]);
				items.add(item);
			}
		}

		// The CODE and NAME keys map, in order, to tvCode and tvName in each row.
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.one_line_list, new String[] {CODE, NAME}, new int[] {R.id.tvCode, R.id.tvName});
		lvItems.setAdapter(adapter);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the parsed maps lets a recreated activity skip parsing the resource again.
		outState.putSerializable("items", items);
	}	
}
