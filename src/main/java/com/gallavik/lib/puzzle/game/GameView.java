/*
 * Runs a puzzle board on a SurfaceView. An image is cut into an N by N grid of Tile slots, and
 * each slot shows the bitmap of the tile whose number it holds as its piece; the player moves
 * groups of correctly joined pieces between slots. setPuzzlePieces must supply the starting layout
 * before startNewLevel slices the image and applies it. A touch picks a slot and flood-fills its
 * joined neighbours into mLatestRelatedPieces; on drop the code checks that the group fits at the
 * target, and exchangeChunks then swaps piece values. onDraw frames misplaced pieces and draws the
 * held group at its drag position; after completion it shows the whole image with a star animation
 * that updatePhysics advances.
 */
package com.gallavik.lib.puzzle.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.lib.puzzle.R;

import java.util.ArrayList;

/**
 * Registers itself as the holder callback, so surfaceCreated and surfaceDestroyed start and stop
 * mThread.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Sprites of the completion animation. animation() adds four, while startNewLevel and
	 * updatePhysics clear the whole list.
	 */
	private ArrayList<AnimationSprite> graphics = new ArrayList<AnimationSprite>();
	/**
	 * Total slot count, chunksPerRow squared. The drawing loops use it as the array length, so it
	 * must match the array built by startNewLevel.
	 */
	private int mChunks = 0;							
	private int chunksPerRow = 0;			
	/**
	 * Slot picked up by the current touch, or -1 when nothing is held. onDraw draws the highlight
	 * pass only while it is not -1.
	 */
	private int mActionChunks = -1;
	/**
	 * Slot under the finger at drop time, set back to -1 after each drop.
	 */
	private int mNotActionChunks = -1; 
	private int touchX, touchY;				// Начальные координаты прикосновения
	private int pointerX, pointerY;			// Координаты пальца продолжительного прикосновения		
	private int dragOffsetX, dragOffsetY;	// Смещение места прикосновения относительно начала матрицы тайла
	/**
	 * Starting piece per slot, copied in by setPuzzlePieces and consumed and set to null by
	 * startNewLevel, so each level needs a fresh call before it starts.
	 */
	private int[] mPuzzlePieces;					
	/**
	 * Pixel width and height of one slot, set by ImageSplit as the image size divided by the
	 * pieces per row; integer division drops any remainder.
	 */
	private int mWidthChunks, mHeightChunks;
	private GameThread mThread;
	/**
	 * Slot array. Position i is the slot, getPiece() names which tile's bitmap is shown there, and
	 * the neighbour links hold slot numbers or -1 at the board edge.
	 */
	Tile[] mArrayOfPuzzles;
	private Context mCntx;
	private GameComponentCallBack mGameComponentCallBack;
	/**
	 * Full image of the level, sliced by ImageSplit and drawn whole once the level is finished.
	 */
	Bitmap mPuzzleBitmap = null;
	/**
	 * Star bitmaps decoded once per view: 18 pixels for the moving sprites, and 8 pixels (next
	 * field) for the trail stars drawn behind them.
	 */
	Bitmap mAnimation =	Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
					R.drawable.star), 18, 18, true);
	Bitmap mAnimationSmall = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.star), 8, 8, true); 	
	/**
	 * Image size taken from the preview bitmap. The frame, border lines and animation paths use
	 * mWidth for both axes.
	 */
	private int mWidth, mHeight;
	
	/**
	 * mPreview shows every tile in its own place. mFinish switches drawing and touch handling to
	 * the completed state. mPointer records that a first tap has already picked a slot.
	 * mDragOnClick selects tap-to-tap mode when true and finger dragging when false.
	 */
	private boolean mPreview = false;
	private boolean mFinish = false;
	private boolean mPointer = false;
	private boolean mDragOnClick = true;
	
	/**
	 * Group held by the current touch: the grabbed slot first, then every slot reached by
	 * searchNeighbors. Each GameState keeps the slot as its level and the draw position as moves
	 * for x and score for y.
	 */
	private ArrayList<GameState> mLatestRelatedPieces = null;
	
	/**
	 * Попадание пальцем
	 * @param pointX - координата X
	 * @param pointY - координата Y
	 * @return индекс фрагмента под пальцем или -1
	 */
	public int checkArea(int pointX, int pointY) { 
		 
		  // Slots are scanned in index order, and the first tile whose contains() accepts the
		  // point wins. The offset from that tile's top-left corner is stored so a drag keeps the
		  // finger on the same spot of the piece. Example: a touch at (130, 45) on a tile at (100,
		  // 0) stores offsets 30 and 45.
		  if (mArrayOfPuzzles != null) {
			  for (int i = 0; i < mArrayOfPuzzles.length; i++) {
					if (mArrayOfPuzzles[i].contains(pointX, pointY)) { 
						 dragOffsetX = pointX - mArrayOfPuzzles[i].getX();
						 dragOffsetY = pointY - mArrayOfPuzzles[i].getY();
					     return i;
					}
			  }
		  }
		  return -1;
	}
	
	boolean mStopAnimation = true;
	
	/**
	 * Анимация при выигрыше
	 */
	public void animation(){
	
		/*
		 * 1 - right
		 * 2 - bottom
		 * 3 - left
		 * 4 - top
		 */
		
	
		for(int i =0; i<4; i++){
			// The list must be empty on entry, because each new sprite is addressed as get(i);
			// startNewLevel clears it. Sprites 1 and 2 start near the top-left corner and move
			// right and down. Sprites 3 and 4 start at mWidth - 20 on both axes and move left and
			// up, so the four run along the frame.
			graphics.add(new AnimationSprite());
			graphics.get(i).setDirection(i+1);
			
		if(i == 0){
			graphics.get(i).setX(2);
			graphics.get(i).setY(2);
			}
		if(i == 1){
			graphics.get(i).setX(2);
			graphics.get(i).setY(2);
			
		}
		if(i == 2){ 
			graphics.get(i).setX(mWidth - 20);
			graphics.get(i).setY(mWidth - 20);
		
		}if(i == 3){ 
			graphics.get(i).setX(mWidth - 20);
			graphics.get(i).setY(mWidth - 20);
		
		}
			
		}
		
		// Enables the star drawing in onDraw's finished branch.
		mStopAnimation = false;
	}
	
	
	/**
	 * Проверяем если уровень закончен
	 */
	public void checkIfLevelComplete() {
		// Only ever raises mFinish. startNewLevel is where this view sets it back to false.
		if (mArrayOfPuzzles != null) {
			int iCounter = 0;
			for (int i = 0; i < mArrayOfPuzzles.length; i++) {
				if (mArrayOfPuzzles != null) {
					// A slot is solved when the piece it shows equals its own
					// index. The level is complete only when all mChunks slots are solved.
					if (mArrayOfPuzzles[i].getPiece() == mArrayOfPuzzles[i].getIndex()) 
					{
						iCounter++;
					}
				}
			}
			if (iCounter == mChunks) 
			{
				mFinish = true;
			}
		}
	}
	
	/**
	 * Конструктор игры
	 * @param context - контекст
	 * @param attrs - атрибуты из разметки
	 */
	public GameView(Context context,AttributeSet attrs) {
		// The thread object is created here but started only in surfaceCreated, once the surface
		// exists.
		super(context,attrs);
		
	    // зарегестрировать SurfaceHolder для перехвата событий
		getHolder().addCallback(this); 
		
		// создаем thread, все остальное происходит там
		mThread = new GameThread(getHolder(), this);
		mCntx = context; 
		// без этого события нажатия не будут получены
		setFocusable(true);
	}

	public void setPuzzlePieces(int[] appPieces){
		// Copies the array, so later changes by the caller do not reach the board. Its length must
		// be at least the slot count of the next startNewLevel, which reads one entry per slot.
		mPuzzlePieces = new int[appPieces.length];
		System.arraycopy(appPieces, 0, mPuzzlePieces, 0, appPieces.length);
		// The layout itself only takes effect once startNewLevel applies it.
		invalidate(); 
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Each frame is cleared with a translucent fill and a right border line at x = mWidth.
		// Completion is then checked before choosing what to draw, so the frame right after the
		// last correct drop already shows the finished picture.
		canvas.drawColor(0x65000000);
		Paint pen1 = new Paint();
		pen1.setColor(Color.BLACK);
		pen1.setStrokeWidth(3);
		// правая граница
		canvas.drawLine(mWidth, 3, mWidth, mWidth, pen1);
		canvas.drawLine(mWidth, 1, mWidth, mWidth, pen1);
		// проверка окончания уровня
		
		checkIfLevelComplete();
		
		// Drawing runs while holding the surface holder's monitor, which excludes any other code
		// that synchronizes on the same holder object.
		synchronized (mThread.getHolder()) {
			if(!mFinish){
				if (!mPreview) {
					if (mArrayOfPuzzles != null) { 														
						// Normal pass: every slot not in the held group is drawn from its piece's
						// bitmap. Held slots are skipped here and drawn at their drag position by
						// the highlight pass below.
						for (int i = 0; i < mChunks; i++) { 
						if(!getPresence(mArrayOfPuzzles[i].getIndex())){
							if (mArrayOfPuzzles[i] != null) {														
								int offsetX = mArrayOfPuzzles[i].getX();
								int offsetY = mArrayOfPuzzles[i].getY(); 
								// The range check keeps the bitmap lookup inside the array.
								if (mArrayOfPuzzles[i].getPiece() < mChunks 
										&& mArrayOfPuzzles[i].getPiece() >= 0) {
									// Each slot draws the bitmap of the tile whose number it holds
									// as its piece, so moving a piece means exchanging piece
									// values, not Tile objects.
									Bitmap bmp = mArrayOfPuzzles[mArrayOfPuzzles[i]
																		.getPiece()]
																		.getBitmap(); 
									canvas.drawBitmap(bmp, offsetX, offsetY, null);									
									// A slot that already holds its own piece gets no frame at
									// all, so solved areas look seamless. Only misplaced pieces
									// get the edge logic below.
									if (mArrayOfPuzzles[i].getPiece() == mArrayOfPuzzles[i]
									                                            .getIndex()) {
									}
									else {
										// Each edge is a grey inner line one pixel in plus a black
										// outer line, which gives a bevel. An edge is drawn where
										// the adjacent slot's piece is not the tile this piece
										// should touch on that side, and left open where they
										// match, so joined pieces merge.
										Paint pen_black = new Paint();
										pen_black.setColor(Color.BLACK);
										pen_black.setStrokeWidth(2);

										Paint pen_grey = new Paint();
										pen_grey.setColor(Color.GRAY);
										pen_grey.setStrokeWidth(2);
										
										
										// Right and bottom edges of the slot in pixels.
										int x = offsetX + mWidthChunks;
										int y = offsetY + mHeightChunks;										
										
										//TOP BOTTOM
										if (i - chunksPerRow >= 0) {
											if (mArrayOfPuzzles != null) {
												if (mArrayOfPuzzles[i -chunksPerRow] !=null){
												if (mArrayOfPuzzles[mArrayOfPuzzles[i - chunksPerRow]
												                                          .getPiece()]
												                                          .getIndex() != 
											                                    	  mArrayOfPuzzles[mArrayOfPuzzles[i]
											                                    	                                  .getPiece()]
											                                    	                                  .getTop()) 
												{
													canvas.drawLine(offsetX + 1, 
															offsetY + 1, 
															x - 1,
															offsetY + 1, 
															pen_grey);
													canvas.drawLine(offsetX, offsetY, x,
															offsetY, pen_black);
												}
												else {
													if (mArrayOfPuzzles[i].getTop() != -1) 
													{
														if (i + 1 < mChunks && mArrayOfPuzzles[i + 1] != null
																&& mArrayOfPuzzles[mArrayOfPuzzles[i + 1]
																                                   .getPiece()]
																                                   .getIndex() != 
																	mArrayOfPuzzles[mArrayOfPuzzles[i]
																	                                .getPiece()]
																	                                .getRight()) 
														{
															canvas.drawLine(x - 1, offsetY,
																	x - 1, offsetY + 1, pen_grey);
															canvas.drawLine(x, offsetY,
																	x, offsetY + 1, pen_black);
														}
														if (mArrayOfPuzzles[i].getRight() == -1) 
														{
															canvas.drawLine(x - 1, offsetY,
																	x - 1, offsetY + 1, pen_grey);
															canvas.drawLine(x, offsetY,
																	x, offsetY + 1, pen_black);
														}
														if (i - 1 >= 0 && mArrayOfPuzzles[i - 1] != null
																&& mArrayOfPuzzles[mArrayOfPuzzles[i - 1]
																                                   .getPiece()]
																                                   .getIndex() != 
																	mArrayOfPuzzles[mArrayOfPuzzles[i]
																	                                .getPiece()]
																	                                .getLeft()) 
														{
															canvas.drawLine(offsetX, offsetY,
																	offsetX, offsetY + 1, pen_black);
															canvas.drawLine(offsetX + 1, offsetY,
																	offsetX + 1, offsetY + 1, pen_grey);
														}
														if (mArrayOfPuzzles[i].getLeft() == -1) 
														{
															canvas.drawLine(offsetX, offsetY,
																	offsetX, offsetY + 1, pen_black);
															canvas.drawLine(offsetX + 1, offsetY,
																	offsetX + 1, offsetY + 1, pen_grey);
														}
													}
													else if (mArrayOfPuzzles[i]
																				.getTop() == -1) 
													{
														canvas.drawLine(offsetX + 1, 
																offsetY + 1, 
																x - 1,
																offsetY + 1, 
																pen_grey);
														canvas.drawLine(offsetX, 
																offsetY, 
																x,
																offsetY, 
																pen_black);
													}
												}
												}
											}
										} 
										else {				
											// The top row has no slot above; its -1 top link
											// frames the board edge.
											if (mArrayOfPuzzles[i] 
											                    .getTop() == -1) 
											{
												canvas.drawLine(offsetX + 1, 
														offsetY + 1, 
														x - 1,
														offsetY + 1, 
														pen_grey);
												canvas.drawLine(offsetX, 
														offsetY, 
														x,
														offsetY, 
														pen_black);
											}
										}
										
										//RIGHT BOUNDS
										if (i + 1 < mChunks) {
											if (mArrayOfPuzzles != null) {
												if (mArrayOfPuzzles[i + 1] !=null){
												if (mArrayOfPuzzles[mArrayOfPuzzles[i +1]
												                                          .getPiece()]
												                                          .getIndex() != 
											                                    	  mArrayOfPuzzles[mArrayOfPuzzles[i]
											                                    	                                  .getPiece()]
											                                    	                                  .getRight()) 
												{ 
													canvas.drawLine(x - 1, offsetY + 1,
															x - 1, y - 1, pen_grey);
													canvas.drawLine(x, offsetY, x, y,
															pen_black);
										
												}
												else {
													if(mArrayOfPuzzles[i].getRight() != -1){
														if (i - chunksPerRow >= 0) 
														{
															if (mArrayOfPuzzles[i
															                                      - chunksPerRow] != null) 
															{
																if (mArrayOfPuzzles[mArrayOfPuzzles[i
																                                           - chunksPerRow]
																                                           .getPiece()]
																                                           .getIndex() != 
																	mArrayOfPuzzles[mArrayOfPuzzles[i]
																	                                .getPiece()]
																	                                .getTop()) 
																{
																	
																	canvas.drawLine(x - 1,
																			offsetY + 1, x,
																			offsetY + 1,
																			pen_grey);
																	canvas.drawLine(x - 1,
																			offsetY, x,
																			offsetY, pen_black);
																	
																}
															}
														}
														if (mArrayOfPuzzles[i] 
														                    .getTop() == -1) 
														{

															canvas.drawLine(x - 1,
																	offsetY + 1, x,
																	offsetY + 1, pen_grey);
															canvas.drawLine(x - 1,
																	offsetY, x, offsetY,
																	pen_black);
														}
														
														if (i + chunksPerRow < mChunks) 
														{
															if (mArrayOfPuzzles[i + chunksPerRow] != null) 
															{
																if (mArrayOfPuzzles[mArrayOfPuzzles[i + chunksPerRow]
																                                          .getPiece()]
																                                          .getIndex() != 
																	mArrayOfPuzzles[mArrayOfPuzzles[i]
																	                                .getPiece()]
																	                                .getBottom()) 
																{
																
																	canvas.drawLine(x - 1,
																			y - 1, x,
																			y - 1, pen_grey);
																	canvas.drawLine(x - 1,
																			y, x,
																			y, pen_black);
																	 
																}
															}
														}
														if (mArrayOfPuzzles[i] 
														                    .getBottom() == -1) 
														{

															canvas.drawLine(x - 1,
																	y - 1, x,
																	y - 1, pen_grey);
															canvas.drawLine(x - 1,
																	y, x,
																	y, pen_black);
														}
													}else if(mArrayOfPuzzles[i].getRight() == -1) 
													{
														canvas.drawLine(x - 1, offsetY + 1,
																x - 1, y - 1, pen_grey);
														canvas.drawLine(x, offsetY, x, y,
																pen_black);
													}
												}
												}
											
											}
										} 
										else {
											// The last slot has no slot after it, so only its -1
											// right link decides.
											if (mArrayOfPuzzles[i] 
											                    .getRight() == -1) 
											{
												canvas.drawLine(x - 1, offsetY + 1,
														x - 1, y - 1, pen_grey);
												canvas.drawLine(x, offsetY, x, y,
														pen_black);
											}
										 }
										
										//BOTTOM TOP
										if (i + chunksPerRow < mChunks) {
											if (mArrayOfPuzzles != null) {
												if (mArrayOfPuzzles[i +chunksPerRow] !=null){
												if (mArrayOfPuzzles[mArrayOfPuzzles[i +chunksPerRow]
												                                           .getPiece()]
												                                           .getIndex() 
											                                       != 
											                                       mArrayOfPuzzles[mArrayOfPuzzles[i]
											                                                                       .getPiece()]
											                                                                       .getBottom())
												{
													canvas.drawLine(offsetX + 1, y - 1,
															x - 1, y - 1, pen_grey);
													canvas.drawLine(offsetX, y, x, y,
															pen_black);
	
												}
												else {
													if (i + 1 < mChunks) {
														if (mArrayOfPuzzles[i + 1] != null) {
															if (mArrayOfPuzzles[mArrayOfPuzzles[i + 1]
																							.getPiece()]
																							.getIndex() != 
																							mArrayOfPuzzles[mArrayOfPuzzles[i]
																							                                .getPiece()]
																							                                .getRight()) {
																canvas.drawLine( x - 1, y - 1,
																		x - 1, y, pen_grey);
																canvas.drawLine(x, y - 1, x, y,
																		pen_black);
	
															}
														}
													}
													if (mArrayOfPuzzles[i] 
													                    .getRight() == -1) {
														canvas.drawLine(x - 1, y - 1,
																x - 1, y, pen_grey);
														canvas.drawLine(x, y - 1, x, y,
																pen_black);
													}
					
													if (i - 1 >= 0) {
														if (mArrayOfPuzzles[i - 1] != null) {
															if (mArrayOfPuzzles[mArrayOfPuzzles[i - 1]
																							.getPiece()]
																							.getIndex() != 
																	mArrayOfPuzzles[mArrayOfPuzzles[i]
																	                                .getPiece()]
																	                                .getLeft()) {
																
																canvas.drawLine(offsetX + 1,
																		y - 1, offsetX + 1, y,
																		pen_grey);
																canvas.drawLine(offsetX, y - 1,
																		offsetX, y, pen_black);
															}
														}
													}
													if (mArrayOfPuzzles[i] 
													                    .getLeft() == -1) {
														canvas.drawLine(offsetX + 1,
																y - 1, offsetX + 1, y,
																pen_grey);
														canvas.drawLine(offsetX,
																y - 1, offsetX, y,
																pen_black);
													}else if (mArrayOfPuzzles[i].getBottom() == -1) {
														canvas.drawLine(offsetX+ 1,
																y - 1, x-1, y-1,
																pen_grey);
														canvas.drawLine(offsetX,
																y, x, y,
																pen_black);
													}
												}
												}
											}
										} 
										else {
											// Last row: framed only through the -1 bottom link.
											if (mArrayOfPuzzles[i] 
											                    .getBottom() == -1) {
												canvas.drawLine(offsetX + 1, y - 1, x - 1,
														y - 1, pen_grey);
												canvas.drawLine(offsetX, y, x, y, pen_black);
											}
										}
										
										//LEFT RIGHT
										if (i - 1 >= 0) {
											// A missing left slot, or one with a negative index,
											// ends this slot's drawing early, before the outer
											// black left line.
											if (mArrayOfPuzzles == null || mArrayOfPuzzles[i - 1] == null
													|| mArrayOfPuzzles[i - 1].getIndex() < 0) {
												continue;
											}
											if (mArrayOfPuzzles[mArrayOfPuzzles[i -1]
											                            .getPiece()]
											                            .getIndex() != 
														mArrayOfPuzzles[mArrayOfPuzzles[i]
														                                .getPiece()]
														                                .getLeft()) {
												canvas.drawLine(offsetX + 1, offsetY + 1,
															offsetX + 1, y - 1, pen_grey);
											} else if (mArrayOfPuzzles[i] 
											                    .getLeft() != -1) 
											{		
												if (i - chunksPerRow >= 0) {
														if (mArrayOfPuzzles[i - chunksPerRow] != null) {
															if (mArrayOfPuzzles[mArrayOfPuzzles[i - chunksPerRow]
															                            .getPiece()]
															                            .getIndex() != 
																mArrayOfPuzzles[mArrayOfPuzzles[i]
																                                .getPiece()]
																                                .getTop()) {
																canvas.drawLine(offsetX,
																				offsetY + 1, 
																				offsetX + 1,
																				offsetY + 1,
																				pen_grey);
																canvas.drawLine(offsetX,
																				offsetY,
																				offsetX + 1,
																				offsetY, pen_black);
															
														}
													}
												} else {
													if (mArrayOfPuzzles[i] 
													                    .getTop() == -1) {
														canvas.drawLine(offsetX,
																		offsetY + 1, 
																		offsetX + 1,
																		offsetY + 1,
																		pen_grey);
														canvas.drawLine(offsetX,
																		offsetY,
																		offsetX + 1,
																		offsetY, pen_black);
													}
												}
												if (i + chunksPerRow < mChunks) {
													if (mArrayOfPuzzles[i + chunksPerRow] != null) {
														if (mArrayOfPuzzles[mArrayOfPuzzles[i + chunksPerRow]
														                            .getPiece()]
														                            .getIndex() != 
															mArrayOfPuzzles[mArrayOfPuzzles[i]
															                                .getPiece()]
															                                .getBottom()) {
															canvas.drawLine(offsetX,
																			y - 1, 
																			offsetX + 1, 
																			y - 1,
																			pen_grey);
															canvas.drawLine(offsetX,
																			y, 
																			offsetX + 1, 
																			y, 
																			pen_black);
														}
													}
												} else {
													if (mArrayOfPuzzles[i] 
													                    .getBottom() == -1) {
														canvas.drawLine(offsetX,
																		y - 1,					
																		offsetX + 1, 
																		y - 1,
																		pen_grey);
														canvas.drawLine(offsetX,
																		y, 
																		offsetX + 1, 
																		y, 
																		pen_black);
													}
												}
												// левая рамка у совпавшего соседа не рисуется
												continue;
											} else {
												canvas.drawLine(offsetX + 1, offsetY + 1,
														offsetX + 1, y - 1, pen_grey);
											}
										}
										else
										{ 
											// Slot 0 has no left slot, so it always gets the grey
											// inner line.
											canvas.drawLine(offsetX + 1, offsetY + 1,
													offsetX + 1, y - 1, pen_grey);
										}
										// Outer black left line, shared by the mismatch path and
										// the first-slot path.
										canvas.drawLine(offsetX, offsetY, offsetX, y,
												pen_black);
									
									
									}
								}
							}									
							}
						}
					}

					// draw highlights if needed
					if (mActionChunks != -1) {
						Paint highlight = new Paint();
						highlight.setStrokeWidth(3); 
						Paint pen2 = new Paint();
						pen2.setStrokeWidth(2); 
						if(!mDragOnClick){
							highlight.setColor(Color.BLACK); 
						}else{
							highlight.setColor(0xFFFF9900); 
						}						
						if (mLatestRelatedPieces != null) {
							for (int k = 0; k < mLatestRelatedPieces.size(); k++) {
								// Each group member is drawn at the position kept in its
								// GameState. ACTION_MOVE shifts it in drag mode, while in
								// tap-to-tap mode it stays at the slot's own corner, since only
								// drag mode updates it.
								int i = mLatestRelatedPieces.get(k).getLevel();
								if (mArrayOfPuzzles[i] != null) { 
									Bitmap bmp = mArrayOfPuzzles[mArrayOfPuzzles[i]
									                             .getPiece()]
									                            .getBitmap(); 

									int offsetX = mLatestRelatedPieces.get(k).getMoves();
									int offsetY = mLatestRelatedPieces.get(k).getScore();
	
									canvas.drawBitmap(bmp, offsetX, offsetY, null);									
									int x = offsetX + mWidthChunks;
									int y = offsetY + mHeightChunks;	
									// TOP
									if (i - chunksPerRow >= 0) 
									{
										if (mArrayOfPuzzles != null) {
											if (mArrayOfPuzzles[i
											                                      - chunksPerRow] != null) {
												if (mArrayOfPuzzles[i
												                                  - chunksPerRow]
												                                  .getIndex() < mChunks) {
													if (mArrayOfPuzzles[mArrayOfPuzzles[i 
													                                          - chunksPerRow]
													                                          .getPiece()]
													                                          .getIndex() != 
																mArrayOfPuzzles[mArrayOfPuzzles[i]
																                                .getPiece()]
																                                .getTop()) {
														{
															canvas.drawLine(offsetX, offsetY, x,
																	offsetY, highlight);
														}
													}
												}
											}
										}
									}
									if (mArrayOfPuzzles[mArrayOfPuzzles[i] 
									                                .getPiece()]
									                                .getTop() == -1
											|| mArrayOfPuzzles[mArrayOfPuzzles[i]
											                               .getIndex()]
											                               .getTop() == -1) {
										canvas.drawLine(offsetX, offsetY, x, offsetY, 
												highlight);
									}

									// RIGHT
									if (i + 1 < mChunks) {
										if (mArrayOfPuzzles != null) {
											if (mArrayOfPuzzles[i + 1] != null) {
												if (mArrayOfPuzzles[i + 1].getIndex() < mChunks)
												{
													if (mArrayOfPuzzles[mArrayOfPuzzles[i + 1]
													                                      .getPiece()]
													                                      .getIndex() != 
																mArrayOfPuzzles[mArrayOfPuzzles[i]
																                                .getPiece()]
																                                .getRight()) {
														
														canvas.drawLine(x, offsetY, x, y,
																highlight); 
													}
												}
											}
										}
									}
									
									if (mArrayOfPuzzles[i].getRight() == -1
											|| mArrayOfPuzzles[mArrayOfPuzzles[i]
											                               .getIndex()]
											                               .getRight() == -1) {
										canvas.drawLine(x, offsetY, x, y, highlight); 
									}
									
									// BOTTOM
									if (i + chunksPerRow < mChunks) {
										if (mArrayOfPuzzles != null) {
											if (mArrayOfPuzzles[i + chunksPerRow] != null) {
												if (mArrayOfPuzzles[i + chunksPerRow]
												                                    .getIndex() < mChunks) {
													if (mArrayOfPuzzles[mArrayOfPuzzles[i + chunksPerRow]
													                                      .getPiece()]
													                                      .getIndex() != 
																mArrayOfPuzzles[mArrayOfPuzzles[i]
																                                .getPiece()]
																                                .getBottom()) {
														canvas.drawLine(offsetX, y, x, y, 
																highlight);  
													}
												}
											}
										}
									}
									if (mArrayOfPuzzles[i]
									                                .getBottom() == -1
											|| mArrayOfPuzzles[mArrayOfPuzzles[i]
											                               .getIndex()]
											                               .getBottom() == -1) {
										canvas.drawLine(offsetX, y, x, y, highlight); 
									}
		
									// LEFT
									if (i - 1 >= 0) {
										if (mArrayOfPuzzles != null) {
											if (mArrayOfPuzzles[i - 1] != null) {
												if (mArrayOfPuzzles[i - 1].getIndex() >= 0) { 
													if (mArrayOfPuzzles[mArrayOfPuzzles[i - 1]
													                                      .getPiece()]
													                                      .getIndex() != 
																mArrayOfPuzzles[mArrayOfPuzzles[i]
																                                .getPiece()]
																                                .getLeft()) {
														canvas.drawLine(offsetX, offsetY, offsetX, y,
																highlight);   
													}
												}
											}
										}
									}
									if (mArrayOfPuzzles[i]
									                                .getLeft() == -1
											|| mArrayOfPuzzles[mArrayOfPuzzles[i]
											                               .getIndex()]
											                               .getLeft() == -1) {
										canvas.drawLine(offsetX, offsetY, offsetX, y, highlight);   
									}
								}
							}
						}
					}
				} 
				else
				{							
					// Preview: each slot draws its own tile bitmap at its own place, ignoring
					// pieces, with a full bevel frame, so the solved image appears cut into cells.
					for (int i = 0; i < mChunks; i++) { 
						Paint pen_black = new Paint();
						pen_black.setColor(Color.BLACK);
						pen_black.setStrokeWidth(2);
						Paint pen_grey = new Paint();
						pen_grey.setColor(Color.GRAY);
						pen_grey.setStrokeWidth(2);
						int offsetX;
						int offsetY;						
						if (mArrayOfPuzzles != null) {								 					
							 offsetX = mArrayOfPuzzles[i].getX();
							 offsetY = mArrayOfPuzzles[i].getY();
							Bitmap bmp = mArrayOfPuzzles[i].getBitmap();						
							 
							 canvas.drawBitmap(bmp, offsetX, offsetY, null);
							 
							 int x = offsetX + mWidthChunks;
							 int y = offsetY + mHeightChunks;	
							 	
							// border effect
							canvas.drawLine(offsetX, offsetY + 1, x, offsetY + 1, pen_grey);
							canvas.drawLine(x - 1, offsetY, x - 1, y, pen_grey);
							canvas.drawLine(offsetX, y - 1, x, y - 1, pen_grey);
							canvas.drawLine(offsetX + 1, offsetY, offsetX + 1, y, pen_grey);
							// chunk frame
							canvas.drawLine(offsetX, offsetY, x, offsetY, pen_black);
							canvas.drawLine(x, offsetY, x, y, pen_black);
							canvas.drawLine(offsetX, y, x, y, pen_black);
							canvas.drawLine(offsetX, offsetY, offsetX, y, pen_black);   	
						}
					}
				}
			}else{
				// Finished: the callback runs on every frame drawn in this state, not once. Then
				// the whole image is drawn with a two-pixel frame along all four sides of the
				// mWidth square.
				mGameComponentCallBack.changeButtonToNext();
				
				
				canvas.drawBitmap(mPuzzleBitmap, 0, 0, null);
				Paint pen_highlight = new Paint();
				pen_highlight.setColor(0xFFFF9900); 
				pen_highlight.setStrokeWidth(2);
				canvas.drawLine(0, 1, mWidth, 1, pen_highlight);
				canvas.drawLine(1, 0, 1, mWidth-1, pen_highlight);
				canvas.drawLine(0, mWidth-1, mWidth, mWidth-1, pen_highlight);
				canvas.drawLine(mWidth-1, 1, mWidth-1, mWidth-1, pen_highlight);
				
				// Stars appear only after animation() has run. Each sprite is followed by
				// mCounterAnimation * 2 small stars scattered at random along the part of its path
				// already covered.
				if(mStopAnimation != true && graphics!=null){
				
					for(int i = 0; i<graphics.size() ; i++){
						int x = graphics.get(i).getX();
						int y = graphics.get(i).getY();
						canvas.drawBitmap(mAnimation, x, y, null);
						}	
					
					
					// Sprite 0 runs along the top. Trail x is random below its x, and y lies
					// within 20 pixels of the top past half its x, or within 30 before that.
					// Example: with the sprite at x = 200, x falls in 0..199 and y in 0..19 when x
					// is above 100.
					for(int i = 0; i < mCounterAnimation*2; i++){
						if(graphics.size() != 0){
							int x = (int) (Math.random () * graphics.get(0).getX());
							int y = 0;
							if(x > graphics.get(0).getX()/2){
								y = (int) (Math.random () * 20) ;
								}
								else{
									y = (int) (Math.random () * 30) ;
								}
							canvas.drawBitmap(mAnimationSmall, x, y, null);
							}
						}
					// Sprite 1 runs down the left side. Trail y is random above its y, and x lies
					// within 30 pixels of the edge in the upper half and within 20 below it.
					for(int i = 0; i < mCounterAnimation*2; i++){
						if(graphics.size() >= 1){
							int y = (int) (Math.random () * graphics.get(1).getY());
							int x = 0;
							if(y < graphics.get(1).getY()/2){
								x = (int) (Math.random () *30);
								}
							else {
								x = (int) (Math.random () *20);
								
								} 
							
							canvas.drawBitmap(mAnimationSmall, x, y, null);
							}
						}
					// Sprite 2 runs left along the bottom. Trail x is random between its x and
					// mWidth, and y sits up to 20 or 30 pixels above mWidth.
					for(int i = 0; i < mCounterAnimation*2; i++){
						if(graphics.size() >= 2){
						int dif_x = (mWidth - graphics.get(2).getX());
						int x = graphics.get(2).getX() + (int) (Math.random () * dif_x);
						int y = 0;
						if(x < graphics.get(2).getX()/2){
								y = mWidth - (int) (Math.random () * 20) ;
								}
								else{
									y = mWidth - (int) (Math.random () * 30) ;
								}
						canvas.drawBitmap(mAnimationSmall, x, y, null);
						}
					}
					// Sprite 3 runs up the right side. Trail y is random between its y and mWidth,
					// and x sits up to 20 or 30 pixels left of mWidth.
					for(int i = 0; i < mCounterAnimation*2; i++){
						if(graphics.size() >= 3){
						int dif_y = (mWidth - graphics.get(3).getY());
						int y = graphics.get(3).getY() + (int) (Math.random () * dif_y);
						int x = 0;
							
						if(y < graphics.get(3).getY()/2){
							x = mWidth - (int) (Math.random () * 20) ;
								}
								else{
									x = mWidth - (int) (Math.random () * 30) ;
								}
						
						canvas.drawBitmap(mAnimationSmall, x, y, null);
						}
					}	  
				}
				// The trail density climbs by one per finished frame up to 35, then alternates
				// between 34 and 35, so each sprite trails up to 70 stars.
				if(mCounterAnimation < 35){
					mCounterAnimation++;
				}else {
					mCounterAnimation--;
				}
				
				// Moves the sprites for the next frame; updatePhysics also requests the next
				// redraw.
				if(graphics !=null){
					updatePhysics();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Until the level is finished, touches move pieces. Afterwards only an ACTION_DOWN has an
		// effect, and it calls clickNextButton.
		if(!mFinish){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:  
				// Drag mode press: picks the slot, gathers its joined group, measures how far the
				// group reaches from the grabbed slot, and plays sound 2. A press outside every
				// tile is ignored.
				if (!mDragOnClick) {			
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					int nChunk = checkArea(touchX, touchY);
					if (nChunk != -1) {
						mActionChunks = nChunk;
						mLatestRelatedPieces = new ArrayList<GameState>();		
						searchNeighbors(mActionChunks);
						calculationLRTB(mActionChunks);
						mGameComponentCallBack.playSound(2);
					} else {
						return true;
					}
				}else{
					// Tap-to-tap mode: the first tap selects the same way a drag press does and
					// sets mPointer; the second tap is the drop.
					if (!mPointer) {			
							touchX = (int) event.getX();
							touchY = (int) event.getY();	
							int nChunk = checkArea(touchX, touchY);
							if (nChunk != -1) {
								mActionChunks = nChunk;
								mLatestRelatedPieces = new ArrayList<GameState>();		
								searchNeighbors(mActionChunks);
								calculationLRTB(mActionChunks);
								mGameComponentCallBack.playSound(2);
								mPointer = true;
							} else {
								return true;
							}
					}else
					{
						touchX = (int) event.getX();
						touchY = (int) event.getY();	
						int nChunk = checkArea(touchX, touchY);
						// The drop proceeds only while a slot is held. The target's distances to
						// each board edge are counted into mNAL, mNAR, mNAT and mNAB, which the
						// previous drop set back to zero. ChunksInsert then checks that the group
						// fits before exchangeChunks swaps pieces.
						if (nChunk != -1 && (mActionChunks >= 0 && mActionChunks < mArrayOfPuzzles.length)) {
							mNotActionChunks = nChunk;
							
							computeNL(mNotActionChunks);
							computeNR(mNotActionChunks);
							computeNT(mNotActionChunks);
							computeNB(mNotActionChunks);
						
							if (ChunksInsert()) {
									if (mNotActionChunks >= 0 && mNotActionChunks < mArrayOfPuzzles.length) { 
										exchangeChunks(mActionChunks, mNotActionChunks);
									}
							}
							// The sound, the state reset and the completion check run whether or
							// not the group fitted, so a rejected drop still releases the
							// selection.
							mGameComponentCallBack.playSound(1);
							mActionChunks = -1;
							mNotActionChunks = -1;
							dragOffsetX = 0;
							dragOffsetY = 0;
							mNAL = 0;
							mNAR = 0;
							mNAT = 0;
							mNAB = 0;
							mPointer = false;
							// After a swap exchangeChunks has already emptied the list. After a
							// rejected drop this empties it, so onDraw stops skipping those slots.
							mLatestRelatedPieces.clear();
							
							checkIfLevelComplete();
							if (mFinish) 
							{
								animation();	
								mGameComponentCallBack.playSound(3);
								mGameComponentCallBack.passedLevel();
							}
						} else {
							return true;
						}
					}
				
				}
			break;
			// In drag mode the grabbed slot's GameState follows the finger minus the grab offset,
			// and every other member moves by the same delta, so the group keeps its shape.
			// Example: grabbed at (100, 0) with offset (30, 45) and the finger at (160, 60) gives
			// (130, 15) and a delta of (-30, -15), so a member at (200, 0) moves to (230, 15).
			case MotionEvent.ACTION_MOVE:
				//drag the piece
				if(!mDragOnClick){
					 pointerX = (int) event.getX(); 
					 pointerY = (int) event.getY();		

					int lastOffsetX = pointerX - dragOffsetX;
					int lastOffsetY = pointerY - dragOffsetY;
					if ((mLatestRelatedPieces != null)
							&& (mLatestRelatedPieces.size() > 0)) {
						mDeltaX = mLatestRelatedPieces.get(0).getMoves() - lastOffsetX;
						mDeltaY = mLatestRelatedPieces.get(0).getScore() - lastOffsetY;
						mLatestRelatedPieces.get(0).setMoves(lastOffsetX);
						mLatestRelatedPieces.get(0).setScore(lastOffsetY);
						for (int i = 1; i < mLatestRelatedPieces.size(); i++) {
							mLatestRelatedPieces.get(i)
									.setMoves(mLatestRelatedPieces.get(i).getMoves() - mDeltaX);
							mLatestRelatedPieces.get(i)
									.setScore(mLatestRelatedPieces.get(i).getScore() - mDeltaY);
						}
						break;
					}
				}
				// без перетаскиваемых фрагментов обрабатывается как ACTION_UP
			case MotionEvent.ACTION_UP:
				// In drag mode the release is the drop, with the same fit check and reset as the
				// second tap. A release outside every tile, or with nothing held, just drops the
				// selection and the pieces stay put.
				if(!mDragOnClick){
					touchX = (int) event.getX();
					touchY = (int) event.getY();	
					int nChunk = checkArea(touchX, touchY);
					if (nChunk != -1 && (mActionChunks >= 0 && mActionChunks < mArrayOfPuzzles.length)) {
						mNotActionChunks = nChunk;
						
						computeNL(mNotActionChunks);
						computeNR(mNotActionChunks);
						computeNT(mNotActionChunks);
						computeNB(mNotActionChunks);
						
						if (ChunksInsert()) {
								if (mNotActionChunks >= 0 && mNotActionChunks < mArrayOfPuzzles.length) { 
									exchangeChunks(mActionChunks, mNotActionChunks);
								}
						}
						mGameComponentCallBack.playSound(1);				
						mActionChunks = -1;
						mNotActionChunks = -1;
						dragOffsetX = 0;
						dragOffsetY = 0;
						mNAL = 0;
						mNAR = 0;
						mNAT = 0;
						mNAB = 0;
						
						if(mLatestRelatedPieces!=null)
						mLatestRelatedPieces.clear();
						
						checkIfLevelComplete();
						
						if (mFinish) 
						{
							animation();
							mGameComponentCallBack.playSound(3);
							mGameComponentCallBack.passedLevel();
						}
					}
					
					else 
					{					
						mActionChunks = -1;
						mNotActionChunks = -1;
						if(mLatestRelatedPieces!=null)
						mLatestRelatedPieces.clear();
					}
				}else{
					// In tap-to-tap mode, moves and releases are ignored.
					return true;
				}
				break;
				// Other actions return without a redraw.
				default: 
					return true; 
			}
			// Every handled press, move or release requests a redraw.
			this.invalidate(); 
		}else{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mGameComponentCallBack.clickNextButton();
			}
		}
	return true;
	}

	public void setPreview(boolean value) { 
		// Touch handling does not read this flag, so touches still act on the slots while preview
		// is shown.
		mPreview = value;							 
		this.invalidate(); 
	}	
	
	public boolean getPreview() { 
		return mPreview;						
	}	

	
	/**
	 * Counts how many steps the bottom neighbour links can be followed from this slot before reaching
	 * an edge marked -1. The recursion depth is bounded by the number of rows, and the count adds
	 * to mNAB, so the caller must reset it to zero between drops.
	 */
	public void computeNB(int slot){
		if(mArrayOfPuzzles[slot].getBottom() != -1){
			mNAB ++;
			computeNB(mArrayOfPuzzles[slot].getBottom());
		}
	}
	/**
	 * Same walk as computeNB along left links; the count is the number of slots between this slot
	 * and the left board edge. Example with 4 per row and slot 6: 6 steps to 5, then to 4, whose
	 * left link is -1, so mNAL grows by 2.
	 */
	public void computeNL(int slot){
		if(mArrayOfPuzzles[slot].getLeft() != -1){
			mNAL ++;
			computeNL(mArrayOfPuzzles[slot].getLeft());
		}
	}
	/**
	 * Walks right links. On a 4-per-row board slot 6 steps to 7, whose right link is -1, so mNAR
	 * grows by 1.
	 */
	public void computeNR(int slot){
		if(mArrayOfPuzzles[slot].getRight() != -1){
			mNAR ++;
			computeNR(mArrayOfPuzzles[slot].getRight());
		}
	}
	/**
	 * Counts rows above the slot. On a 4-per-row board slot 6 steps only to 2, adding 1 to mNAT.
	 */
	public void computeNT(int slot){
		if(mArrayOfPuzzles[slot].getTop() != -1){
			mNAT ++;
			computeNT(mArrayOfPuzzles[slot].getTop());
		}
	}
	/**
	 * Distances in slots from the drop slot to the left, right, top and bottom board edges. The
	 * compute methods accumulate them, and each drop resets them to zero.
	 */
	public int mNAL = 0;
	public int mNAR = 0;
	public int mNAT = 0;
	public int mNAB = 0;
	/**
	 * How far the held group reaches from the grabbed slot in each direction, in slots, set by
	 * calculationLRTB on pick-up.
	 */
	public int mAL = 0;
	public int mAR = 0;
	public int mAT = 0;
	public int mAB = 0;
	/**
	 * Last movement of the grabbed piece, subtracted from every other group member during a drag.
	 */
	public int mDeltaX = 0;
	public int mDeltaY = 0;
	
	public void calculationLRTB(int grabbed){
		// Must run after searchNeighbors. It scans the slot positions of the group for a bounding
		// box; member 0 is the grabbed slot, so the loop starts at 1. Each distance is divided by
		// mWidthChunks, the vertical ones included. Example: grabbed at x = 200, members spanning
		// x = 100 to 300 and slots 100 wide give mAL = 1 and mAR = 1.
		int maxX = mArrayOfPuzzles[grabbed].getX();
		int maxY = mArrayOfPuzzles[grabbed].getY();
		int minX = mArrayOfPuzzles[grabbed].getX();
		int minY = mArrayOfPuzzles[grabbed].getY();
			
		for(int i = 1; i< mLatestRelatedPieces.size(); i++){
			int lv = mLatestRelatedPieces.get(i).getLevel();
			if(mArrayOfPuzzles[lv].getX() > maxX){ maxX = mArrayOfPuzzles[lv].getX();}
			if(mArrayOfPuzzles[lv].getX() < minX){ minX = mArrayOfPuzzles[lv].getX();}
			if(mArrayOfPuzzles[lv].getY() > maxY){ maxY = mArrayOfPuzzles[lv].getY();}
			if(mArrayOfPuzzles[lv].getY() < minY){ minY = mArrayOfPuzzles[lv].getY();}
		}
		mAL = (mArrayOfPuzzles[grabbed].getX() - minX)/mWidthChunks;
		mAR = (maxX - mArrayOfPuzzles[grabbed].getX())/mWidthChunks;
		mAT = (mArrayOfPuzzles[grabbed].getY() - minY)/mWidthChunks;
		mAB = (maxY - mArrayOfPuzzles[grabbed].getY())/mWidthChunks;
	}
	public void exchangeChunks(int grabbed, int target){
		// Moves the group by the slot difference between the target and the grabbed slot, swapping
		// piece values and never Tile objects. A zero shift leaves everything, the list included,
		// untouched. Otherwise the passes below consume mLatestRelatedPieces until it is empty.
		int deltaShift = target - grabbed;
		if(deltaShift != 0){
			do{
				int[] targetSlots = new int[mLatestRelatedPieces.size()];
				for(int i = 0; i< mLatestRelatedPieces.size(); i++){
					targetSlots[i] = mLatestRelatedPieces.get(i).getLevel() + deltaShift;
				}
				for(int i = 0; i< mLatestRelatedPieces.size(); i++){
					mLatestRelatedPieces.get(i).setFinished(false);
				}
				// A member is marked finished, meaning it must wait, when its target slot is still
				// held by another member. With a nonzero shift, the member farthest in the shift
				// direction never targets a group slot, so each pass removes at least one member.
				// Example: group {5, 6} shifted by +1 swaps slot 6 with 7, then slot 5 with 6. The
				// old pieces of 5 and 6 end in 6 and 7, and the old piece of 7 ends in 5.
				for(int i = 0; i< targetSlots.length; i++){
					for(int j = 0; j< mLatestRelatedPieces.size(); j++){
						if(targetSlots[i] == mLatestRelatedPieces.get(j).getLevel()){
							mLatestRelatedPieces.get(i).setFinished(true);
						}
					}
				}
				for(int i = 0; i< mLatestRelatedPieces.size(); i++){
					if(mLatestRelatedPieces.get(i).isFinished()!=true){
						// The target's piece is read before it is overwritten, so the two slots
						// really exchange.
						int targetPiece = mArrayOfPuzzles[targetSlots[i]].getPiece();
						mArrayOfPuzzles[targetSlots[i]].setPiece(mArrayOfPuzzles[mLatestRelatedPieces.get(i).getLevel()].getPiece());
						mArrayOfPuzzles[mLatestRelatedPieces.get(i).getLevel()].setPiece(targetPiece);
					}	
				}
				// The index advances only when nothing is removed, so no member is skipped.
				for(int i=0; i< mLatestRelatedPieces.size(); ){
					if(mLatestRelatedPieces.get(i).isFinished()!=true){
				     mLatestRelatedPieces.remove(i);
					}else{
						i++;
					}
				}
				if(mLatestRelatedPieces.size() == 0){
					mLatestRelatedPieces.clear();
				}
			}while(mLatestRelatedPieces.size() != 0);
		}
	} 
	public boolean ChunksInsert(){ 
		// True when the group's reach on every side is no more than the room between the drop slot
		// and that board edge. Example: a group reaching one slot left, dropped in column 0, has
		// mAL = 1 and mNAL = 0, so the drop is refused.
		if(mAL <= mNAL && mAR <= mNAR && mAT <=mNAT && mAB<=mNAB){
			return true;
		}else{ 
			return false;
		} 
	}
	public boolean getPresence(int level){ 
		// Linear search of the held group by slot number; returns false while no group list
		// exists.
		boolean presence = false; 
		if(mLatestRelatedPieces!=null){ 
		for(GameState gm: mLatestRelatedPieces){ 
			if(gm.getLevel() == level){ 
				presence = true;
				break;
			}
		}} return presence; 
	}
	
	/**
	 * Рекурсивный метод, просматривающий всех соседей
	 * @param level - номер (уровень) рекурсии
	 */
	public void searchNeighbors(int level) {
		// заходим только когда элемента с таким номером нет в массиве
		if(!getPresence(level)){
			// Depth-first flood fill. The slot is recorded with its tile position, then each
			// adjacent slot is visited when its piece is the tile this slot's piece should touch
			// on that side. The presence check ends cycles, and the slot's own -1 links stop left
			// and right steps from wrapping into another row. The list must exist before the first
			// call.
			mLatestRelatedPieces.add(new GameState(level, mArrayOfPuzzles[level].getX(), mArrayOfPuzzles[level].getY())); 		
			// Проверяем LEFT chunk - нет ли соседей и совпадает ли с текущим
			if (level - 1 >= 0 && mArrayOfPuzzles[level].getLeft() != -1) {
				if (mArrayOfPuzzles[level - 1] != null) 
				{
					if (mArrayOfPuzzles[mArrayOfPuzzles[level - 1]
							.getPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[level]
													.getPiece()].getLeft()) 
					{
						searchNeighbors(mArrayOfPuzzles[level - 1].getIndex());
					}
				}
			}
			// Проверяем RIGHT chunk - нет ли соседей и совпадает ли с текущим
			if (level + 1 < mChunks && mArrayOfPuzzles[level].getRight() != -1) {
				if (mArrayOfPuzzles[level + 1] != null) {
					if (mArrayOfPuzzles[mArrayOfPuzzles[level + 1]
							.getPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[level]
													.getPiece()].getRight()) 
					{
						searchNeighbors(mArrayOfPuzzles[level + 1].getIndex());
					}
				}
			}
			
			// Проверяем TOP chunk - нет ли соседей и совпадает ли с текущим
			if (level - chunksPerRow >= 0 && mArrayOfPuzzles[level].getTop() != -1) {
				if (mArrayOfPuzzles[level - chunksPerRow] != null) {
					if (mArrayOfPuzzles[mArrayOfPuzzles[level - chunksPerRow]
							.getPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[level]
													.getPiece()].getTop()) 
					{
						searchNeighbors(mArrayOfPuzzles[level - chunksPerRow]
							.getIndex());
					}
				}
			}
	
			// Проверяем BOTTOM chunk - нет ли соседей и совпадает ли с текущим
			if (level + chunksPerRow < mChunks && mArrayOfPuzzles[level].getBottom() != -1) {
				if (mArrayOfPuzzles[level + chunksPerRow] != null) {
					if (mArrayOfPuzzles[mArrayOfPuzzles[level + chunksPerRow]
							.getPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[level]
													.getPiece()].getBottom()) 
					{
						searchNeighbors(mArrayOfPuzzles[level + chunksPerRow]
							.getIndex());
					}
				}
			}
		
		}	
	}
	
	public void setDragOnClick(boolean value){
		// Read on every touch event, so a change applies from the next one.
		mDragOnClick = value;
	}
	/**
	 * Перемешивание фрагментов пазла
	 * @param chunksProRow - количество ячеек в ряду
	 * @return перемешанные номера фрагментов
	 */

	public int[] stateRamdom(int chunksProRow){
		
		Log.v("Tut", "StateRamdom");
		// Builds a random order of 0 to n*n - 1 by rejection. A draw that repeats an earlier value
		// is retried, so the result holds each value once; with 3 per row that means all nine
		// values 0 to 8. The last places need many draws on average, since few values remain
		// unused.
		int lev = chunksProRow*chunksProRow;	
		int [] chunks = new int[lev];
		for(int i = 0; i< lev; i++){
			int temp = (int) (Math.random () * lev) ;		 
		boolean flag = false;				
			for(int j =0; j< i; j++ ){	
				if(temp == chunks[j]){
					flag = true;
					break;
				}
			}	
			if(flag!= true){	
				chunks[i] = temp;
			}else{
				// Cancels the loop's increment, so the same position is drawn again.
				i--;
			}
		}
		return chunks;
	}	

	public void startNewLevel(GameComponentCallBack callBack, 
			Bitmap previewBitmap,
			int chunksProRow,int nLevel) 
	{  
		 // Order matters here. The slot count is set before ImageSplit, which sizes its arrays
		 // from mChunks, and mPuzzlePieces must already hold at least mChunks entries from
		 // setPuzzlePieces.
		 mGameComponentCallBack = callBack;
		
		 chunksPerRow = chunksProRow;
		 graphics.clear();
		 mChunks = chunksProRow*chunksProRow;
		 mArrayOfPuzzles = new Tile[mChunks];
		 
		 // With a null preview, the previous level's bitmap and size are reused.
		 if (previewBitmap != null) 
		 {
			 mPuzzleBitmap = previewBitmap;
			 mWidth = mPuzzleBitmap.getWidth();
			 mHeight = mPuzzleBitmap.getHeight();
		 } 
		 
		 // слайсируем
		 if (mArrayOfPuzzles != null)
		 {
			 // The array allocated just above is replaced by the one ImageSplit returns.
			 mArrayOfPuzzles = ImageSplit(mPuzzleBitmap, chunksProRow);
		 }
		
		for (int i = 0; i < mArrayOfPuzzles.length; i++) 
		{
			// Applies the layout: slot i starts out showing piece mPuzzlePieces[i].
			mArrayOfPuzzles[i].setPiece(mPuzzlePieces[i]);
		}
		
		mPuzzlePieces=null;
		// Clearing mFinish returns drawing and touches to play mode.
		mFinish = false;
		this.invalidate(); 
	}

	/**
	 * Фрагментация сгенерированного изображения 
	 * @param image - изображения
	 * @param iChunksProRow - количество фрагментов в ряду
	 * @return массив фрагментов изображения
	 */
	public Tile[] ImageSplit(Bitmap image, int iChunksProRow) {
		
		// Cuts the image row by row into mChunks cells of mWidthChunks by mHeightChunks pixels.
		// Each cell is linked to its four grid neighbours by slot number, with -1 on the board
		// edge. Slicing happens only when both cell sides exceed 20 pixels; otherwise the returned
		// array holds only nulls.
		mWidthChunks = image.getWidth() / iChunksProRow; 
		mHeightChunks = image.getHeight() / iChunksProRow; 
		
		Bitmap[] bitmapChunk = new Bitmap[mChunks];
		Tile[] puzzles = new Tile[mChunks];
		 
		if (mWidthChunks > 20 && mHeightChunks > 20) {
			int offsetX = 0;
			int offsetY = 0;
			int c = 1;
			
			for (int i = 0; i < mChunks; i++) {
				// проходимся по массив и сплитим
				bitmapChunk[i] = Bitmap.createBitmap(image, offsetX, offsetY,
						mWidthChunks, mHeightChunks);
				
				puzzles[i] = new Tile(mWidthChunks, i, bitmapChunk[i], offsetX, offsetY);
			
				int left, right, top, bottom;
				
				// LEFT
				if (i - 1 >= 0 && i % iChunksProRow != 0) {
					left = i - 1;
				} else {
					left = -1;
				}
				
				// RIGHT
				if (i + 1 <= mChunks - 1 && (i+1) % iChunksProRow != 0) {
					right = i + 1;
				} else {
					right = -1;
				}
				
				
				// TOP
				if (i - iChunksProRow >= 0) {
					top = i - iChunksProRow;
				} else {
					top = -1;
				}
				
				// BOTTOM
				if (i + iChunksProRow <= mChunks - 1) {
					bottom = i + iChunksProRow;
				} else {
					bottom = -1;
				}
								
				puzzles[i].setNeighbours(left, right, top, bottom);
				
				// c counts the cells of the current row from 1. After the last cell the row wraps:
				// x goes back to 0 and y moves down one cell height.
				if (c == iChunksProRow) {
					c = 0;
					offsetY += mHeightChunks;
					offsetX = 0;
				} else {
					offsetX += mWidthChunks;
				}
				c++;
			}
		}
		return puzzles;
	}

	public int[] getPuzzlePieces(){
		// Snapshot of the piece in each slot, in slot order, which is the same shape
		// setPuzzlePieces takes. Returns null before any level has started.
		int [] mPuzzles = null;
		if(mArrayOfPuzzles!= null){
			mPuzzles = new int[mArrayOfPuzzles.length]; 
			for(int i = 0; i< mPuzzles.length;i++){
				mPuzzles[i] = mArrayOfPuzzles[i].getPiece();
			}
		}
		return mPuzzles;
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try
        {
			// The thread is started only when it is not already running.
			if((mThread!=null) && (!mThread.isAlive()))
            {
				// The thread is started running. A Thread cannot be restarted,
				// so a second start throws IllegalThreadStateException, which is ignored here.
				mThread.setRunning(true);
				mThread.start();
            }
        }catch (IllegalThreadStateException ex){}		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    // Tells the thread to stop, then blocks until it has ended, retrying the join after any
	    // interrupt.
	    mThread.setRunning(false);
	    boolean retry = true;
	    while (retry) {
	        try {
	        	mThread.join();
	            retry = false;
	        } catch (InterruptedException e) {
	            // we will try it again and again...
	        }
	    }
	
	}
	/**
	 * Trail density of the finished animation, raised by onDraw.
	 */
	public int mCounterAnimation = 0;
	public void updatePhysics() {
		
		// Moves each sprite 15 pixels per call in its direction, stopping 20 pixels short of
		// mWidth or at 0. When the rightward sprite reaches mWidth - 20, the whole list is
		// cleared, which ends this loop and the star drawing together. Example: with mWidth 480
		// that sprite starts at x = 2, so the list is cleared on the 32nd call.
		for(int i = 0; i<graphics.size(); i++){
		
		int x = graphics.get(i).getX();
		int y = graphics.get(i).getY();
		
			int direction = graphics.get(i).getDirection();
			
			if(direction == 1){
				if(x < mWidth -20){
					graphics.get(i).setX(x+15);
				}else{
					graphics.clear();
				}
			}
			
			if(direction == 2){
				if(y < mWidth -20){
					graphics.get(i).setY(y+15);
					
				}
			}
			
			if(direction == 3){
				if(x >0){
					graphics.get(i).setX(x-15);
				}
			}
			if(direction == 4){
				if(y >0){
					graphics.get(i).setY(y-15);
				}
			
			}
		}
		// Requests a redraw, and onDraw calls back here, so the finished animation keeps advancing
		// frame by frame.
		if(graphics !=null){
			invalidate();
		}
	}
}
