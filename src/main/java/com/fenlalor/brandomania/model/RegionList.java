/*
 * Builds a fixed list of eight regions, each with a display name, flag drawable and locale. It
 * applies a chosen region's locale to the app resources and stores that choice through
 * GameManager. It also picks the index to show as selected, using the stored locale first and the
 * device locale otherwise.
 */
package com.fenlalor.brandomania.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenlalor.brandomania.R;
import com.fenlalor.brandomania.manager.GameManager;

import java.util.ArrayList;
import java.util.Locale;

public class RegionList extends ArrayList<Region> {
    Context context;

	public RegionList(Context c) {
		super();
		context = c;
		
		Region r = new Region();
		r.name = "United States";
		r.icon = R.drawable.us;
		r.locale = new Locale("en_US");
		add(r);

		r = new Region();
		r.name = "United Kingdom";
		r.icon = R.drawable.uk;
		r.locale = new Locale("en_UK");
		add(r);

		r = new Region();
		r.name = "Australia";
		r.icon = R.drawable.australia;
		r.locale = new Locale("en_AU");
		add(r);
		
		r = new Region();
		r.name = "España";
		r.icon = R.drawable.spain;
		r.locale = new Locale("es_ES");
		add(r);
		
		r = new Region();
		r.name = "Deutschland";
		r.icon = R.drawable.germany;
		r.locale = new Locale("de_DE");
		add(r);

		r = new Region();
		r.name = "Italia";
		r.icon = R.drawable.italy;
		r.locale = new Locale("it_IT");
		add(r);

		r = new Region();
		r.name = "France";
		r.icon = R.drawable.french;
		r.locale = new Locale("fr_FR");
		add(r);

		r = new Region();
		r.name = "Россия";
		r.icon = R.drawable.russia;
		r.locale = new Locale("ru_RU");
		add(r);
	}

	public void setSelectedIndex(int index){
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the configuration used for resource lookups; an index outside 0..7 throws from
        // ArrayList.get.
        conf.locale = get(index).locale;
        res.updateConfiguration(conf, dm);

        // Stores the locale's string form so getSelectedIndex can find the same entry later.
        GameManager.getGameManager(context).setLocale(get(index).locale.toString());
	}
	
	public int getSelectedIndex(){
        int pos = 0;
		String str = GameManager.getGameManager(context).getLocale();

		if(str==null){
	        Resources res = context.getResources();
	        Configuration conf = res.getConfiguration();
	        Locale locale = conf.locale;

	        str = locale.toString().toLowerCase();
			
	        // The device's "gb" country code is mapped to "uk" to match the list, e.g. "en_GB"
	        // becomes "en_uk" and selects United Kingdom.
	        if(str!=null) str = str.toLowerCase().replace("gb", "uk");
			for (int x=0;x<size();x++){
				if(get(x).locale.toString().toLowerCase().equals(str)){
					pos = x;
					break;
				}	
			}
			
			// A match at index 0 is not returned here, but the language pass below finds index 0
			// first for English.
			if(pos>0) return pos;
			
			// Falls back to a language-only match, e.g. device "de_AT" has no exact entry and gets
			// Deutschland at index 4; with no match the result stays 0.
			for (int x=0;x<size();x++){
				if(get(x).locale.getLanguage().split("_")[0].equals(locale.getLanguage())){
					pos = x;
					break;
				}
			}
		} else {
			Locale locale = new Locale(str);

			for (int x=0;x<size();x++){
				if(get(x).locale.toString().toLowerCase().equals(locale.toString().toLowerCase())){
					pos = x;
					break;
				}
			}
		}
		
		return pos;
	}
}
