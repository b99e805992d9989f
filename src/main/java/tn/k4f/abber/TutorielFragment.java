/*
 * Walks through the tutorial drawables, one per tap on Next. On the last image it hides the button
 * and shows an arrow that wobbles back and forth.
 */
package tn.k4f.abber;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TutorielFragment extends Fragment implements OnClickListener{
	ImageView image,fleche;
	Button buttonNext;
	 /**
	  * The array order is the display order; curIndex starts at 0 and only moves forward.
	  */
	 int[] imageResources = {
		        R.drawable.tuto_un,R.drawable.tuto_deux,R.drawable.tuto_trois,R.drawable.tuto_quatre,R.drawable.tuto_six,R.drawable.tuto_sept,R.drawable.tuto_huit,R.drawable.tuto_neuf,
		       };

		    int curIndex = 0;
		    TranslateAnimation animation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.tutoriel, container, false);
		buttonNext = (Button) rootView.findViewById(R.id.next);
		image = (ImageView) rootView.findViewById(R.id.tuto);
		fleche = (ImageView) rootView.findViewById(R.id.imgDirection);
		fleche.setVisibility(View.GONE);
		 buttonNext.setOnClickListener(this);
		
		
		 // Moves the arrow 10 px right and down in 500 ms. The 30 repeats give 31 plays, about
		 // 15.5 s in all. Because 31 is odd and the mode is REVERSE, the last play runs forward,
		 // and fillAfter keeps the arrow at the 10 px offset.
		 animation = new TranslateAnimation(0, 10, 0, 10);    
	       animation.setDuration(500);
	       animation.setRepeatCount(30);
	       animation.setRepeatMode(Animation.REVERSE);
	       animation.setFillAfter(true);

		return rootView;
	}

	
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {

	  case R.id.next:
		  // With eight images, the seventh tap moves curIndex from 6 to 7 and hides the button, so
		  // the index never runs past the array's end.
		  if (curIndex != imageResources.length-1) {
	          image.setImageResource(
	            imageResources[++curIndex]);
	      
		  if (curIndex == imageResources.length-1) {
	    	  buttonNext.setVisibility(View.GONE);
	    		fleche.setVisibility(View.VISIBLE);
	    		fleche.startAnimation(animation);
	      }
		  }
	    break;
	  }
	}

}
