/*
 * Static helpers for a product screen: price formatting, one shared progress dialog, and rows of
 * option radio buttons. CreateProdChooseContents inflates one row per option group into a
 * container and wires every group to a single ProdChooseListener. When a selection changes, the
 * listener copies the chosen label into that row's text view and sets the hosting
 * ProductInfoActivity's MaxBuyCount, either from the option's Count or from the matching
 * ProdChooseQty pair. GetCheckProdChooses reads the checked options back through the tags set on
 * each button, and SetDataProdChooseViews shows a read-only summary by reusing or adding rows.
 */
package com.solsavo.car.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.model.ProdChoose;
import com.solsavo.car.model.ProdChooseHeader;
import com.solsavo.car.model.ProdChooseQty;
import com.solsavo.car.view.FlowRadioGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UiUtil {
	/**
	 * The one dialog shared by ShowPgDialog and DismissPgDialog; showing another replaces the
	 * reference, so only the latest one can be dismissed through it.
	 */
	public static ProgressDialog pdialog;

	public static String doubleToString(double p) {
		// Whole values print without decimals and others with two: 12.0 gives "12", 12.5 gives
		// "12.50".
		int n = (int) p;
		double m = p - n;
		if (m != 0)
			return new DecimalFormat("0.00").format(p);
		else
			return n + "";
	}

	public static void ShowPgDialog(Context context, String Title,
			String Message) {
		// Title 对话框标题
		// Message 显示的消息
		// indeterminate 为真，不显示具体进度
		// cancelable 为真，对话框可以被取消

		pdialog = ProgressDialog.show(context, Title, Message, true, true);
	}

	public static void ShowDefaultInfoDialog(Context context) {

		// The title is taken from the activity, so context must be an Activity here.
		ShowPgDialog(context, ((Activity) context).getTitle().toString(),
				"加载中，请稍等");
	}

	/**
	 * Must only be called after ShowPgDialog, since it dereferences pdialog and then clears it.
	 */
	public static void DismissPgDialog() {
		pdialog.dismiss();
		pdialog = null;
	}

	/**
	 * Returns null for an empty container, otherwise one entry per row that has a checked button,
	 * in row order; unchecked rows are skipped, so the list can be shorter than the row count.
	 */
	public static List<ProdChoose> GetCheckProdChooses(LinearLayout content) {
		List<ProdChoose> ProdChooses = null;
		if (content.getChildCount() == 0) {
			return ProdChooses;
		} else {
			ProdChooses = new ArrayList<ProdChoose>();
			for (int i = 0; i < content.getChildCount(); i++) {
				LinearLayout ProdChooseView = (LinearLayout) content
						.getChildAt(i);
				FlowRadioGroup FlowRadioGroup = (FlowRadioGroup) ProdChooseView
						.findViewById(R.id.FlowRadioGroup);
				int id = FlowRadioGroup.getCheckedRadioButtonId();
				// -1 is RadioGroup's value for nothing checked.
				if (id != -1) {
					RadioButton mrb = (RadioButton) FlowRadioGroup
							.findViewById(id);
					// The tag is the ProdChoose attached in CreateProdChooseContents.
					ProdChooses.add((ProdChoose) (mrb.getTag()));
				}
			}
			return ProdChooses;
		}

	}

	/**
	 * Does nothing when the headers are null. One listener instance serves every group, so it
	 * re-reads all rows rather than only the group that fired.
	 */
	public static void CreateProdChooseContents(final Activity context,
			final LinearLayout content,
			List<ProdChooseHeader> ProdChooseHeaders,
			List<ProdChooseQty> ProdChooseQtys) {

		if (ProdChooseHeaders != null) {
			ProdChooseListener mProdChooseListener = new ProdChooseListener(
					context, content, ProdChooseQtys);
			LayoutInflater linf = context.getLayoutInflater();
			for (int i = 0; i < ProdChooseHeaders.size(); i++) {
				ProdChooseHeader mProdChooseHeader = ProdChooseHeaders.get(i);
				LinearLayout ProdChooseView = (LinearLayout) linf.inflate(
						R.layout.prod_choose_content, null);
				TextView Header = ((TextView) (ProdChooseView
						.findViewById(R.id.ProdChooseHeader)));
				Header.setText(mProdChooseHeader.Name);

				TextView ProdChoose = ((TextView) (ProdChooseView
						.findViewById(R.id.ProdChoose)));
				FlowRadioGroup FlowRadioGroup = (FlowRadioGroup) ProdChooseView
						.findViewById(R.id.FlowRadioGroup);
				// The group's tag is its row's ProdChoose text view, which onCheckedChanged fills
				// with the clicked label.
				FlowRadioGroup.setTag(ProdChoose);
				FlowRadioGroup
						.setOnCheckedChangeListener(mProdChooseListener);
				FlowRadioGroup.removeAllViews(); // 清空已有的选项
				for (int j = 0; j < mProdChooseHeader.ProdChooses.size(); j++) {
					ProdChoose pc = mProdChooseHeader.ProdChooses.get(j);
					RadioButton rb = new RadioButton(context);
					rb.setText(pc.Name);
					rb.setChecked(false);
					// Ids 1..n repeat across groups, but each lookup is made on the group itself,
					// so the second option in any group is found as id 2 within that group.
					rb.setId(j + 1);
					rb.setTag(pc);
					FlowRadioGroup.addView(rb);
				}
				// Rows are added in header order, so the listener's children 0 and 1 are the first
				// two headers.
				content.addView(ProdChooseView);
			}
		}

	}

	/**
	 * Appends a hidden prod_choose_item row to the end of content; the caller makes it visible.
	 */
	public static LinearLayout CreateProdChooseView(Activity context,
			LinearLayout content) {
		LayoutInflater linf = context.getLayoutInflater();
		LinearLayout ProdChooseView = (LinearLayout) linf.inflate(
				R.layout.prod_choose_item, null);
		ProdChooseView.setVisibility(View.GONE);
		content.addView(ProdChooseView);
		return ProdChooseView;
	}

	/**
	 * Row i shows option i: existing rows are reused, missing ones are created, and leftovers are
	 * hidden. For example, 2 options over 3 rows fill rows 0 and 1 and hide row 2, while 2 options
	 * over 0 rows create two rows. A null list leaves the rows unchanged.
	 */
	public static void SetDataProdChooseViews(Activity context,
			LinearLayout content, List<ProdChoose> ProdChooses) {

		if (ProdChooses != null) {
			int i;
			for (i = 0; i < ProdChooses.size(); i++) {
				ProdChoose mProdChoose = ProdChooses.get(i);
				LinearLayout ProdChooseView;
				if (content.getChildCount() <= i) {
					ProdChooseView = CreateProdChooseView(context, content);
				} else
					ProdChooseView = (LinearLayout) content.getChildAt(i);
				ProdChooseView.setVisibility(View.VISIBLE);
				TextView Header = ((TextView) (ProdChooseView
						.findViewById(R.id.ProdChooseHeader)));
				Header.setText(mProdChoose.ProdChooseHeader.Name);

				TextView ProdChoose = (TextView) ProdChooseView
						.findViewById(R.id.ProdChoose);
				ProdChoose.setText(mProdChoose.Name);
			}
			for (i = ProdChooses.size(); i < content.getChildCount(); i++) {
				content.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	public static class ProdChooseListener implements
			RadioGroup.OnCheckedChangeListener {
		public Activity context;
		public LinearLayout content;
		public List<ProdChooseQty> ProdChooseQtys;

		public ProdChooseListener(Activity context, LinearLayout content,
				List<ProdChooseQty> ProdChooseQtys) {
			this.context = context;
			this.content = content;
			this.ProdChooseQtys = ProdChooseQtys;
		}

		/**
		 * With one group, the checked option's Count becomes MaxBuyCount. With more, only the
		 * first two groups are read and both must be checked; then the matching ProdChooseQty
		 * supplies Qty, or 0 if none matches. Each assignment is followed by BuyCountChang(0), and
		 * context must be a ProductInfoActivity.
		 */
		public void onSelectedChanged() {
			if (content.getChildCount() < 2) {// 只有一组选项

				LinearLayout ProdChooseView1 = (LinearLayout) content
						.getChildAt(0);
				FlowRadioGroup FlowRadioGroup = (FlowRadioGroup) ProdChooseView1
						.findViewById(R.id.FlowRadioGroup);
				if (FlowRadioGroup.getCheckedRadioButtonId() != -1) {
					ProdChoose ProdChoose = ((ProdChoose) FlowRadioGroup
							.findViewById(FlowRadioGroup
									.getCheckedRadioButtonId()).getTag());
					((ProductInfoActivity) context).MaxBuyCount = ProdChoose.Count;
					((ProductInfoActivity) context).BuyCountChang(0);
				}
			} else {// 多组选项
				LinearLayout ProdChooseView1 = (LinearLayout) content
						.getChildAt(0);
				FlowRadioGroup FlowRadioGroup1 = (FlowRadioGroup) ProdChooseView1
						.findViewById(R.id.FlowRadioGroup);
				LinearLayout ProdChooseView2 = (LinearLayout) content
						.getChildAt(1);
				FlowRadioGroup FlowRadioGroup2 = (FlowRadioGroup) ProdChooseView2
						.findViewById(R.id.FlowRadioGroup);
				if (FlowRadioGroup1.getCheckedRadioButtonId() != -1
						&& FlowRadioGroup2.getCheckedRadioButtonId() != -1) {
					ProdChoose ProdChoose1 = ((ProdChoose) FlowRadioGroup1
							.findViewById(FlowRadioGroup1
									.getCheckedRadioButtonId()).getTag());
					ProdChoose ProdChoose2 = ((ProdChoose) FlowRadioGroup2
							.findViewById(FlowRadioGroup2
									.getCheckedRadioButtonId()).getTag());

					boolean isSet = false;
					// The first match wins. ProdChooseID1 is compared only with the first group,
					// so pairs are ordered.
					for (int i = 0; i < ProdChooseQtys.size(); i++) {
						ProdChooseQty ProdChooseQty = ProdChooseQtys.get(i); // 循环ProdChooseQtys
						if (ProdChooseQty.ProdChooseID1 == ProdChoose1.ID
								&& ProdChooseQty.ProdChooseID2 == ProdChoose2.ID) {
							((ProductInfoActivity) context).MaxBuyCount = ProdChooseQty.Qty;
							((ProductInfoActivity) context).BuyCountChang(0);
							isSet = true;
							break;
						}
					}
					// A combination with no listed pair is treated as having zero quantity.
					if (!isSet) {
						((ProductInfoActivity) context).MaxBuyCount = 0;
						((ProductInfoActivity) context).BuyCountChang(0);
					}
				}
			}
		};

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// When the group is cleared, checkedId is -1 and the lookup finds no button, so the
			// label is kept, but the count is still recomputed.
			RadioButton clickView = ((RadioButton) group
					.findViewById(checkedId));
			if (clickView != null) {
				TextView ft = (TextView) group.getTag();
				ft.setText(clickView.getText());
			}
			onSelectedChanged();
		}
	}

}
