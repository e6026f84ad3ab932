/*
 * Opens the activity that matches an SOS message's type and passes the message to it, along with a
 * from flag set to true. toSkipActvity switches on getType() and hands the chosen class to toSkip.
 * Types without a case, such as 9 or 33, open nothing.
 */
package com.galsadex.emergency.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.view.activity.AddComplicationActivity;
import com.galsadex.emergency.view.activity.AddExamineActivity;
import com.galsadex.emergency.view.activity.AddLifeActivity;
import com.galsadex.emergency.view.activity.AddMedicationActivity;
import com.galsadex.emergency.view.activity.AddMedicationActivity2;
import com.galsadex.emergency.view.activity.AddStateActivity;
import com.galsadex.emergency.view.activity.ChestThrombolysis;
import com.galsadex.emergency.view.activity.EcgDiagnoseActivity;
import com.galsadex.emergency.view.activity.EcgImageActivity;
import com.galsadex.emergency.view.activity.EndaidActivity;
import com.galsadex.emergency.view.activity.FirstMedicelActivity;
import com.galsadex.emergency.view.activity.GraceGradeActivity;
import com.galsadex.emergency.view.activity.HeadCtActivity;
import com.galsadex.emergency.view.activity.NihissActivity;
import com.galsadex.emergency.view.activity.OtherActivity;
import com.galsadex.emergency.view.activity.OverMedicationActivity;
import com.galsadex.emergency.view.activity.ThrombolysisActivity;

public class SkipToView {
	public static void toSkipActvity(Context context, SosMsg sosMsg) {
		switch (sosMsg.getType()) {
		case 1:
			toSkip(AddStateActivity.class, sosMsg, context);
			break;
		case 2:
			toSkip(EcgImageActivity.class, sosMsg, context);
			break;
		case 3:
			toSkip(AddLifeActivity.class, sosMsg, context);
			break;
		case 4:
			toSkip(AddExamineActivity.class, sosMsg, context);
			break;
		case 5:
			// Type 5 picks its screen by HttpRequest.isCommon(); for type 6 below, both branches
			// open the same activity.
			if (HttpRequest.isCommon()) {
				toSkip(AddMedicationActivity2.class, sosMsg, context);
			}else
				toSkip(AddMedicationActivity.class, sosMsg, context);
			break;
		case 6:
			if (HttpRequest.isCommon()) {
				toSkip(OverMedicationActivity.class, sosMsg, context);
			}else
				toSkip(OverMedicationActivity.class, sosMsg, context);
			break;
		case 7:
			toSkip(EcgDiagnoseActivity.class, sosMsg, context);
			break;
		case 8:
			toSkip(OtherActivity.class, sosMsg, context);
			break;
		case 11:
			toSkip(EndaidActivity.class, sosMsg, context);
			break;
		case 20:
			toSkip(GraceGradeActivity.class, sosMsg, context);
			break;
		case 21:
			toSkip(NihissActivity.class, sosMsg, context);
			break;
		// Types 22 and 23 open the same activity, which still receives the message with its type.
		case 22:
			toSkip(AddComplicationActivity.class, sosMsg, context);
			break;
		case 23:
			toSkip(AddComplicationActivity.class, sosMsg, context);
			break;
		case 25:
			toSkip(HeadCtActivity.class, sosMsg, context);
			break;
		case 27:
			toSkip(ChestThrombolysis.class, sosMsg, context);
			break;
		case 28:
			toSkip(ThrombolysisActivity.class, sosMsg, context);
			break;
		case 30:
			toSkip(FirstMedicelActivity.class, sosMsg, context);
			break;
		}
		
	}
	
	/**
	 * context must be an Activity. The activity is started first, and then the cast applies the
	 * slide transition, throwing ClassCastException for any other Context.
	 */
	public static void toSkip(Class<?> clazz, SosMsg sosMsg, Context context) {
		Intent intent = new Intent(context, clazz);
		intent.putExtra("from", true);
		intent.putExtra("sosMsg", sosMsg);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
	}
}
