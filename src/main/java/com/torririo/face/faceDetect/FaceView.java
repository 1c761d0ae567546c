package com.torririo.face.faceDetect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.torririo.face.R;

/**
 * This class shows the detected faces with a rectangle indicator on the
 * preview frame.
 */
@SuppressLint("NewApi")
public class FaceView extends ImageView {

	private static final String TAG = "znit";

	/**
	 * Context that we're running in.
	 */
	private Context mContext;

	/**
	 * Paint objects for drawing various parts of the UI.
	 */
	private Paint mLinePaint;
	private Paint txtPaint = null;

	/**
	 * Matrix for transforming the coordinates of the face rectangle to the
	 * coordinates in our view.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Rectangles used to draw the rectangle on the screen.
	 */
	private RectF mRect = new RectF();
	private Drawable mFaceIndicator = null;
	private Camera.Face[] mFaces;

	/**
	 * Initialize a newly created view.
	 */
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		this.mContext = context;
		mFaceIndicator = this.getResources().getDrawable(
				R.drawable.ic_face_find_2);
	}

	/**
	 * Sets a new set of faces to draw.
	 * 
	 * @param faces
	 *            The new face results
	 * @param mcameraId
	 *            The camera id
	 */

	public void setFaces(Camera.Face[] faces, int mcameraId) {
		this.mCameraId = mcameraId;
		mFaces = faces;
		invalidate();
	}



	public void setFaces(int facePoints[]) {
		this.facePoints = facePoints;
		invalidate();
	}

	public void clearFaces() {
		mFaces = null;
		invalidate();
	}

	private int mCameraId = 0;

	@Override
	protected void onDraw(Canvas canvas) {  

		// The status text is always drawn, centred horizontally, with its baseline at y 110,
		// before checking for a face.
		canvas.drawText(fstatus,SGFace6Activity.screenWidth/2,110, txtPaint);
		// facePoints is read as x, y, width and height, so it needs 4 entries even though only 1
		// is checked. For example 10, 20, 30, 40 draws a box from (10, 20) to (40, 60), each
		// corner scaled by rectenlarge.
		if (facePoints != null && facePoints.length >=1) {
			//画方形
			canvas.save();
			canvas.rotate(0);
			int left=facePoints[0];
			int top=facePoints[1];
			int right=facePoints[0]+facePoints[2];
			int bottom=facePoints[1]+facePoints[3];
			Log.i("FaceView", "Rect="+
					left* SGFace6Activity.rectenlarge
					+","+top* SGFace6Activity.rectenlarge
					+","+right* SGFace6Activity.rectenlarge
					+","+bottom* SGFace6Activity.rectenlarge);
			canvas.drawRect(
					left* SGFace6Activity.rectenlarge,
					top* SGFace6Activity.rectenlarge,
					right* SGFace6Activity.rectenlarge,
					bottom* SGFace6Activity.rectenlarge, drawingPaint);
			canvas.restore();
			super.onDraw(canvas);
			Log.i("FaceView", "onDraw-end");
		} else {
            // Colour 0 is fully transparent, so with no face nothing is painted and the ImageView
            // content is not drawn.
            canvas.drawColor(0);
		}
	}

	Paint drawingPaint;
 	private void initPaint() {

		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.rgb(98, 212, 68));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(5f);
		mLinePaint.setAlpha(180);

		
		drawingPaint = new Paint();
		drawingPaint.setColor(Color.GREEN);
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setStrokeWidth(6);
		
		txtPaint = new Paint();
		txtPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint.setColor(Color.GREEN);
		txtPaint.setTextSize(110);
		txtPaint.setTypeface(Typeface.DEFAULT_BOLD);

	}

	int facePoints[];
	private String fstatus = "";

	public String getFstatus() {
		return fstatus;
	}

	public void setFstatus(String fstatus) {
		this.fstatus = fstatus;
	}
	
}
