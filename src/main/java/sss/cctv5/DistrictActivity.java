package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The district picker: province, city and county spinners. Confirm returns RESULT_OK with "district" as
 * "province city county"; cancel closes.
 */
public class DistrictActivity extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {
	private Spinner province, city, county;
	private TextView display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.district);
		province = (Spinner) findViewById(R.id.province_spinner);
		city = (Spinner) findViewById(R.id.city_spinner);
		county = (Spinner) findViewById(R.id.county_spinner);
		display = (TextView) findViewById(R.id.display_edit);
		province.setOnItemSelectedListener(this);
		city.setOnItemSelectedListener(this);
		county.setOnItemSelectedListener(this);
		fill(province, R.array.province_item);
		findViewById(R.id.districtConfirm).setOnClickListener(this);
		findViewById(R.id.districtCancel).setOnClickListener(this);
	}

	private void fill(Spinner spinner, int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// arrays.xml keeps the order of R.java: province i's cities are beijin_province_item + i,
		// and the cities' county arrays follow each other from beijin_city_item, province by province.
		if (parent == province) {
			fill(city, R.array.beijin_province_item + position);
		} else if (parent == city) {
			int index = 0;
			for (int i = 0; i < province.getSelectedItemPosition(); i++) {
				index += getResources().getStringArray(R.array.beijin_province_item + i).length;
			}
			fill(county, R.array.beijin_city_item + index + position);
		}
		display.setText(getDistrict());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private String getDistrict() {
		return province.getSelectedItem() + " " + city.getSelectedItem() + " " + county.getSelectedItem();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.districtConfirm) {
			setResult(RESULT_OK, new Intent().putExtra("district", getDistrict()));
		}
		finish();
	}
}
