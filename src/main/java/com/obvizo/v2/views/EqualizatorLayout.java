/*
 * Builds a row of equalizer columns from a slash-separated text asset. Construction reads the
 * asset, records each line's maximum, and transposes the lines into one value list per column. It
 * then creates as many EqualizatorColumnLayout children as the screen width fits. Callers call
 * setColorEqualizator before start, since that call gives each column its drawable, and stop asks
 * every column to halt after its current step.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EqualizatorLayout extends LinearLayout {
	private Context c;
	private int nColumn;
	private int screenWidth;
	boolean isEqualizatorSet = false;
	private ArrayList<ArrayList<String>> result;
	ArrayList<Integer> maxList;
	private String fileNameTxt = "equalizatordata.txt";


	public EqualizatorLayout(Context c) {
		super(c);
		init(c);
	}
	
	public EqualizatorLayout(Context c,AttributeSet attributeSet) {
		super(c,attributeSet);
		init(c);
	}

	@SuppressLint("NewApi")
	public EqualizatorLayout(Context c,AttributeSet attributeSet,int i) {
		super(c,attributeSet,i);
		init(c);
	}
	
	private void init(Context context) {
		setGravity(Gravity.BOTTOM| Gravity.CENTER);
		c = context;
		screenWidth =  getResources().getDisplayMetrics().widthPixels;
		String text = readFromFile();

		result = getArrayFromFile(text);
		// Runs before the transpose, so it holds one maximum per line: [20, 40] in that example.
		maxList = getMaxList();

		// After this, each list holds one column's values over time: [10,30] and [20,40].
		result = getArrayForColumn(result);

		if(isEqualizatorSet == false){
			isEqualizatorSet = true;
			createEqualizator();
		}
		
	}
	
	
	public int getNumberColumn(){
		return nColumn;
	}

	

	public void createEqualizator(){

		int columnMargin = (int) getResources().getDimension(R.dimen.equalizator_column_margin);
		int squareDimenWidth = (int) getResources().getDimension(R.dimen.equalizator_square_dimen_width);
		// For example, a 1080-pixel screen with margin 8 and width 40 gives 1072 / 48 + 1 = 23
		// columns; the data needs at least that many fields per line.
		nColumn = (screenWidth - columnMargin) / (squareDimenWidth + columnMargin) +1;
		removeAllViews();

		// Equals the sum of each child's weight of 1.
		setWeightSum(nColumn);
		
		for(int i = 0;i<nColumn ; i++){
			
			EqualizatorColumnLayout columnLayout = new EqualizatorColumnLayout(c, result.get(i), maxList);
			addView(columnLayout,i);
			
		}
		
		isEqualizatorSet = true;

	}
	
	public void setColorEqualizator(int color){
		for(int i = 0;i<nColumn ; i++){
			EqualizatorColumnLayout columnLayout = (EqualizatorColumnLayout) getChildAt(i);
			columnLayout.setColorColumn(color);
		}
	}
	

	public void startAnimationFromFile(){
		for(int i = 0;i<nColumn ; i++){
			
			EqualizatorColumnLayout columnLayout = (EqualizatorColumnLayout) getChildAt(i);
			columnLayout.startAnimation();
			
		}
	}

	private ArrayList<ArrayList<String>> getArrayFromFile(String text){
		ArrayList<ArrayList<String>> resultFinal = new ArrayList<>();

		String[] result = text.split("\\n");
		for(int i=0; i<result.length; i++){

			String[] row = result[i].split("/");
			ArrayList<String> row2 = new ArrayList<>();

			for(int j=0; j < row.length; j++){
				row2.add(row[j]);
			}

			resultFinal.add(row2);
		}
		return resultFinal;

	}

	private ArrayList<ArrayList<String>> getArrayForColumn(ArrayList<ArrayList<String>> result){
		ArrayList<ArrayList<String>> resultFinal = new ArrayList<>();

		// The first line's field count sets the number of columns; a later, shorter line makes
		// get(i) throw IndexOutOfBoundsException.
		for(int i= 0; i<result.get(0).size(); i++){

			ArrayList<String> column = new ArrayList<>();

			for(int j=0; j<result.size(); j++){

				column.add(result.get(j).get(i));
			}
			resultFinal.add(column);
		}
		return resultFinal;
	}

	private ArrayList<Integer> getMaxList(){
		ArrayList<Integer> maxList = new ArrayList<>();

		for(int i=0; i<result.size(); i++){
			// Starting at 0 means a line of only negative values records 0.
			int max = 0;
			for(int j=0; j<result.get(i).size(); j++){
				if(Integer.valueOf(result.get(i).get(j)) > max){
					max = Integer.valueOf(result.get(i).get(j));
				}
			}
			maxList.add(max);
		}
		return maxList;
	}

	private String readFromFile(){

		InputStream inputStream = null;
		try {
			inputStream = c.getAssets().open(fileNameTxt);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		System.out.println(inputStream);
		ByteArrayOutputStream byteArrayOutputStream =

		new ByteArrayOutputStream();

		try {

			// Copies the asset one byte at a time; toString decodes it with the platform default
			// charset.
			int i = inputStream.read();

			while (i != -1)

			{

				byteArrayOutputStream.write(i);

				i = inputStream.read();

			}

			inputStream.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return byteArrayOutputStream.toString();

	}

	private void resetFromFile(){
		for(int i = 0;i<nColumn ; i++){
			
			EqualizatorColumnLayout columnLayout = (EqualizatorColumnLayout) getChildAt(i);
			columnLayout.stopAnimation();
			
		}
	}

	public void start(){

		startAnimationFromFile();
	}

	public void stop(){
		resetFromFile();
	}
	
	
}
