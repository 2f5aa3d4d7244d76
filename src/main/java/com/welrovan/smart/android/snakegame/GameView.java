/*
 * Runs a snake game inside a custom View, with game state kept in fields shared by the update,
 * input and drawing methods. While the state is RUNNING, onDraw advances the game with update,
 * paints it with render and then invalidates itself, so the framework keeps calling onDraw as a
 * roughly 30-frame-per-second loop. Taps and swipes queue turns in directionsQueue, and update
 * applies them at the next move tick. When the snake dies, the best score is written once to the
 * default SharedPreferences. Callers are told of score, best-score and state changes through
 * IScoreUpdateListener.
 */
package com.welrovan.smart.android.snakegame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welrovan.smart.android.defaulttheme.R;

import java.util.ArrayDeque;
import java.util.Random;

public class GameView extends View implements SwipeInterface {
	
	/**
	 * Applies the same special-element rules as generateNewApple and updateSpecial combined. With
	 * no element present, num is drawn from 1..10, so values 1 and 2 give a 20% chance of spawning
	 * a Shield, but only while the snake has none. An existing element is either eaten, which
	 * grants the shield, or ages by one count until it expires.
	 */
	void updateSpecialElement() {
		if (specialElement == null) {
			Random random = new Random();
			int num = random.nextInt(10) + 1;
			if (!mSnake.hasShield() && num <= 2)
				specialElement = new Shield(fieldDimensions, mSnake, apple, cellsRadius);
		}else{
			if (mSnake.ate(specialElement)) {
				mSnake.setHasShield(true);
				specialElement = null;
			}else {
				specialElement.incCounter();
				if (specialElement.hasExpired())
					specialElement = null;
			}
		}
	}
	
	/**
	 * Palette and face bitmaps used by every draw method; colors are ARGB ints, so a leading 0xff
	 * means fully opaque and 0x80 about half transparent.
	 */
	public static class GameColor{
		//Màu game
		public int colorbgGame  = 0xff94c4fd; 
		public int colorBorder1 = 0xff00419d;
		public int colorBorder2 = 0xff52a1f0;
		public int colorSnake1  = 0xff003176;
		public int colorSnake2  = 0xff00a2ff;
		public int colorApple   = 0xffd60606;
		public int colorSnakeShield1=0xff0d7fc1;
		public int colorSnakeShield2=0xffe3f0ff;
		public int colorController=0x80FFFFFF;
		public int colorBooster =0xFFFFFF00;
		public int colorStatusBar = 0xff597698;
		public Bitmap snakeFace;
		public Bitmap snakeFaceShild;
	}
/**
 * Decodes the shield icon and both snake face images from resources; it is called from init, so
 * they exist before the first frame is drawn.
 */
private void loadBitmaps() {
	shieldCell = BitmapFactory.decodeResource(getResources(), R.drawable.game_shiled);
	gameColor.snakeFace = BitmapFactory.decodeResource(getResources(), R.drawable.game_snake_face);
	gameColor.snakeFaceShild = BitmapFactory.decodeResource(getResources(), R.drawable.game_snake_shield_face);
}
	String getStr(int resource){
		return getResources().getString(resource);
	}
	/**
	 * Swaps in a new palette, but re-decodes the face bitmaps when the caller left them null or
	 * they were recycled, because drawSnake needs them for the head. It then invalidates so the
	 * new colors show at once.
	 */
	public void setGameColor(GameColor gameColor){
		this.gameColor = gameColor;
		if(this.gameColor.snakeFace == null || this.gameColor.snakeFace.isRecycled()){
			this.gameColor.snakeFace = BitmapFactory.decodeResource(getResources(), R.drawable.game_snake_face);
		}		if(this.gameColor.snakeFaceShild == null || this.gameColor.snakeFaceShild.isRecycled()){
			this.gameColor.snakeFaceShild = BitmapFactory.decodeResource(getResources(), R.drawable.game_snake_shield_face);
		}
		invalidate();
	}
	
	
	private static final int FPS = 30;
	private static final int SHIELD_PERCENTAGE = 1;	
	private static final int CLOCK_PERCENTAGE = 2;
	/**
	 * Turns requested by taps and swipes, oldest first; update consumes them only on move ticks.
	 */
	private ArrayDeque<Direction> directionsQueue;
	private Snake mSnake;
	private Point fieldDimensions;
	private int tickCounter;
	private Apple apple;
	private SpecialElement specialElement;
	/**
	 * Cell size in pixels, set in initGame from the screen width divided into 20 columns; every
	 * grid-to-pixel conversion multiplies by it.
	 */
	private int cellsDiameter;
	private int cellsRadius;
	private Paint paint;
	private Context context;
	private Bitmap shieldCell;
	private IScoreUpdateListener listener;
	/**
	 * Best score seen so far; it is raised in memory as apples are eaten and persisted only when
	 * the snake dies.
	 */
	private long highScore;
	private GameColor gameColor=new GameColor();
	
	/**
	 * Translucent black overlay painted behind the start, pause and game-over messages.
	 */
	public int colorbgOver = 0x9C000000;
	/**
	 * Flag that indicates whether the highscore was updated (or not)
	 * during the game loop. This prevents from saving the high score
	 * to the device's permanent memory many times after losing.
	 */
	private boolean highScoreUpdated;
	/**
	 * Game state.
	 */
	private STATE mState=STATE.NONE;
	/**
	 * SharedPreferences key under which the best score is both read in initGame and written in
	 * saveHighScore.
	 */
	private String highScoreKey = "highScore";
	
	
	public GameView(Context context) {
		super(context);
		init(context);
	}
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	@SuppressLint("NewApi")
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@SuppressLint("NewApi")
	public GameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	public static int getFps() {
		return FPS;
	}
	/**
	 * Shared setup for all constructors: installs the swipe detector that calls back into this
	 * view, and creates the paint, the turn queue and the bitmaps. setWillNotDraw(false) makes
	 * sure onDraw is called.
	 */
	private void init(Context context) {
		this.context = context;
		setOnTouchListener(new ActivitySwipeDetector(this));
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		directionsQueue = new ArrayDeque<Direction>();
		
		loadBitmaps();
		setFocusable(true);
		setWillNotDraw(false);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The board is built here rather than in the constructor because its size comes from
		// display metrics and resources.
		initGame();
	}
	
	/**
	 * Resets to a fresh game in state NONE, which only shows the start screen. The grid is always
	 * 20 columns wide, so with a 1080-pixel-wide display cellsDiameter is 54 and cellsRadius is
	 * 27. The row count is whatever fits in getmyHeight; for example 1203 pixels / 54 gives 22
	 * rows.
	 */
	public void initGame() {
		mState = STATE.NONE;
		tickCounter = 0;
		directionsQueue.clear();

		int fieldWidth = 20;
		cellsDiameter = getmyWidth()/fieldWidth;
		cellsRadius = cellsDiameter/2;
		int fieldHeight = getmyHeight()/cellsDiameter;
		fieldDimensions = new Point(fieldWidth, fieldHeight);

		mSnake = new Snake(cellsRadius);
		specialElement = null;

		mSnake.reset();

		// The apple needs the snake and the field size, so it must be generated after both are
		// set.
		generateNewApple();

		highScoreUpdated = false;

		// In a layout editor preview there are no real preferences, so the best score starts at 0.
		if(isInEditMode())highScore = 0;
		else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			highScore = sharedPref.getLong(highScoreKey, 0);
			if(listener!=null)listener.onBestScoreUpdate(highScore);
		}
		if(listener!=null)listener.onScoreUpdate(0);
		// Starts the frame timer that onDraw uses to work out how long to sleep.
		beginTime = System.currentTimeMillis();
		invalidate();
	}

	/**
	 * Advances the game by one frame. Every FPS ticks, which is once per second at 30 FPS, the
	 * snake's clock is updated. Movement happens only on ticks divisible by the snake's move
	 * delay, so a smaller delay means a faster snake.
	 */
	public void update() {
		tickCounter++;

		if (tickCounter % getFps() == 0)
			mSnake.updateClock();

		if (tickCounter % mSnake.getMoveDelay() == 0) {
			if (mSnake.speedNeedsToBeIncremented())
				mSnake.increaseSpeed();

			// Drains queued turns until one applies. A turn along the current axis, such as LEFT
			// while moving RIGHT, is discarded, so a reversal can never be applied and at most one
			// turn is taken per move.
			boolean done = false;
			while (!directionsQueue.isEmpty() && !done) {
				Direction direction = directionsQueue.poll();
				switch (direction) {
				case RIGHT:
				case LEFT: 
					if (mSnake.isMovingVertically()) {
						mSnake.setDirection(direction);
						done = true;
					}
					break;
				case UP: 
				case DOWN: 
					if (mSnake.isMovingHorizontally()) {
						mSnake.setDirection(direction);
						done = true;
					}
				}
			}

			// Walls are checked before moving so the snake dies without stepping into the border;
			// a shield may already have revived it inside checkIfSnakeHitAnyWall.
			checkIfSnakeHitAnyWall();
			if (!mSnake.isDead()) {
				mSnake.move();
				checkIfSnakeAteApple();
				updateSpecial();
			}else {
				mState = STATE.OVER;
				if(listener!=null)listener.onStateChange(mState);
				// update keeps running while the state is OVER until a tap, so this flag keeps the
				// score from being written to storage on every later tick.
				if (!highScoreUpdated) {
					saveHighScore();
					highScoreUpdated = true;
				}
			}
		}
	}
	/**
	 * Tap handler. In NONE, PAUSED or dead states a tap only starts, resumes or restarts the game.
	 * A dead snake in state OVER triggers a full initGame first. Otherwise the tap steers the
	 * snake toward the touched side of the head.
	 */
	@Override
	public void onClick(View v, int x, int y) {
		if(mState == STATE.NONE){
			mState = STATE.RUNNING;
			mSnake.reset();
			if(listener!=null)listener.onScoreUpdate(mSnake.getScore());
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
			return ;
		}else 	if(mState == STATE.PAUSED && !mSnake.isDead()) {
			mState = STATE.RUNNING;
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
			return ;
		}else if(mSnake.isDead()){
			if(listener!=null)listener.onScoreUpdate(mSnake.getScore());
			if(mState == STATE.OVER){
				initGame();
			}
			mState = STATE.RUNNING;
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
			return ;
		}

		// The last queued turn is used as the base, so quick taps build on the pending turn
		// instead of the one the snake currently has. This lets consecutive taps alternate between
		// axes.
		Direction direction;
		if (directionsQueue.isEmpty())
			direction = mSnake.getDirection();
		else
			direction = directionsQueue.getLast();
		// Head grid coordinates are multiplied by cellsDiameter to compare with the touch pixels.
		// For example, with a head at row 10 and a 54-pixel cell, a tap above y = 540 turns UP,
		// otherwise DOWN.
		if (direction.isHorizontal()){
			if (y < mSnake.getHead().getLocation().y * cellsDiameter)
				direction = Direction.UP;
			else
				direction = Direction.DOWN;
		}else if (x < mSnake.getHead().getLocation().x * cellsDiameter)
			direction = Direction.LEFT;
		else
			direction = Direction.RIGHT;

		directionsQueue.add(direction);
	}
	public enum STATE {
		NONE,
		RUNNING,
		PAUSED,
		OVER
	}
	/**
	 * Swipes queue a turn perpendicular to the current motion; update applies at most one per move.
	 */
	@Override
	public void bottom2top(View v) {
		// Unlike onClick, swipes test the snake's current direction, not the last queued turn.
		if(mSnake.getDirection().isHorizontal())
			directionsQueue.add(Direction.UP);
	}
	@Override
	public void top2bottom(View v) {
		if(mSnake.getDirection().isHorizontal())
			directionsQueue.add(Direction.DOWN);
	}
	@Override
	public void left2right(View v) {
		if(mSnake.getDirection().isVertical())
			directionsQueue.add(Direction.RIGHT);
	}
	@Override
	public void right2left(View v) {
		if(mSnake.getDirection().isVertical())
			directionsQueue.add(Direction.LEFT);
	}
	/**
	 * Creates the next apple. nextInt(5) == 1 gives a 1-in-5 booster worth 20 points in the
	 * booster color; otherwise a normal apple is worth 10. drawApple later tells them apart only
	 * by that color.
	 */
	private void generateNewApple() {
		boolean booster = new Random().nextInt(5) == 1;
		
		apple = new Apple(fieldDimensions, mSnake, cellsRadius,booster ? gameColor.colorBooster:gameColor.colorApple, booster ? 20: 10);

		// Each new apple also gives the same 20% chance of a shield appearing, if none is on the
		// board and the snake is unshielded.
		if (specialElement == null) {
			Random random = new Random();
			int num = random.nextInt(10) + 1;

			if (!mSnake.hasShield() && num <= 2)
				specialElement = new Shield(fieldDimensions, mSnake, apple, cellsRadius);
		}
	}


	/**
	 * Runs after each move. An eaten element grants the shield; otherwise its counter rises until
	 * hasExpired removes it.
	 */
	private void updateSpecial(){
		if (specialElement != null)
			if (mSnake.ate(specialElement)) {
				mSnake.setHasShield(true);
				specialElement = null;
			}else {
				specialElement.incCounter();
				if (specialElement.hasExpired())
					specialElement = null;
			}
	}
	/**
	 * Kills the snake when its head is on the last free cell next to a border and it is heading
	 * into that border. The border occupies index 0 and index size-1, so with 20 columns, moving
	 * RIGHT at x = 18 is fatal.
	 */
	private void checkIfSnakeHitAnyWall() {
		Point head = mSnake.getHead().getLocation();

		switch (mSnake.getDirection()) {
		case RIGHT: if (head.x >= fieldDimensions.x - 2)mSnake.kill();	break;
		case LEFT: if (head.x <= 1)		mSnake.kill();		break;
		case UP:if (head.y <= 1)		mSnake.kill();		break;
		case DOWN: if (head.y >= fieldDimensions.y - 2)mSnake.kill();		break;
		}

		// A shield absorbs one fatal wall hit: it is consumed and the snake is brought back to
		// life.
		if (mSnake.isDead() && mSnake.hasShield()) {
			mSnake.setHasShield(false);
			mSnake.revive();
		}
	}
	/**
	 * On eating, the snake grows, the score rises by the apple's value, and the speed-up flag is
	 * set; update acts on that flag at the next move tick. A new apple is placed at once.
	 */
	public void checkIfSnakeAteApple() {
		if (mSnake.ate(apple)) {
			mSnake.incSize();
			mSnake.enableSpeedNeedsToBeIncrementedFlag();
			mSnake.incScore(apple.getScore());
			if(listener!=null)listener.onScoreUpdate(mSnake.getScore());
			if (mSnake.getScore() > highScore) {
				highScore = mSnake.getScore();
				if(listener!=null)listener.onBestScoreUpdate(highScore);
			}
			generateNewApple();
		}
	}

	public void setIScoreUpdateListener(IScoreUpdateListener listener){
		this.listener = listener;
		if(listener!=null)listener.onBestScoreUpdate(highScore);
	}

	/**
	 * commit writes synchronously, so the best score is on disk before the game-over screen is
	 * shown.
	 */
	private void saveHighScore() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(highScoreKey, highScore);
		editor.commit();
	}

	/**
	 * Draw order matters because later layers cover earlier ones: the field and border come first,
	 * then game items, then any overlay message. In state NONE only the start screen is drawn on
	 * top of the empty board.
	 */
	public void render(Canvas canvas) {
		drawBackground(canvas);
		drawBoardLimits(canvas);
		
		if(mState == STATE.NONE){
			drawGameStartMessage(canvas);
			return;
		}
		drawApple(canvas);
		drawSpecialElement(canvas);
		drawSnake(canvas);
		drawShieldTimer(canvas);
		if (mSnake.isDead() || mState == STATE.OVER) {
			drawGameOverMessage(canvas);
		}else if (mState == STATE.PAUSED) {
			drawGamePauseMessage(canvas);
		}			

	}
	
	private void drawBackground(Canvas canvas) {
		int bgColor = gameColor.colorbgGame;
		paint.setColor(bgColor);
		canvas.drawRect(0, 0, fieldDimensions.x * cellsDiameter, fieldDimensions.y * cellsDiameter, paint);
	}
	 /**
	  * Scales the whole bitmap into one grid cell.
	  */
	 private void drawCell(Canvas canvas, Point p, Bitmap bitmap) {
		 Rect src = new Rect(0 , 0, bitmap.getWidth(), bitmap.getHeight());
			int x = p.x * cellsDiameter;
			int y = p.y * cellsDiameter;
			Rect dst = new Rect(x, y, x + cellsDiameter, y + cellsDiameter);
			canvas.drawBitmap(bitmap, src, dst, paint);
	 }
	 /**
	  * Draws the snake head rotated to face the snake's direction; a new rotated bitmap is created
	  * on every call. The source rectangle is taken from the unrotated size.
	  */
	 private void drawCellSnake(Canvas canvas, Point p, Bitmap bitmap) {
		 Rect src = new Rect(0 , 0, bitmap.getWidth(), bitmap.getHeight());
			int x = p.x * cellsDiameter;
			int y = p.y * cellsDiameter;
			int angle = mSnake.getDirection().getAngle();
			Rect dst = new Rect(x, y, x + cellsDiameter, y + cellsDiameter);
			canvas.drawBitmap(rotateBitmap(bitmap, angle), src, dst, paint);
	 }
	 public static Bitmap rotateBitmap(Bitmap source, float angle){
		    Matrix matrix = new Matrix();
		    matrix.postRotate(angle);
		    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}
	/**
	 * Subtracting 1 and then adding it back leaves the left and top edges on the cell boundary but
	 * pulls the right and bottom in by one pixel. With a 54-pixel cell at column 2 this gives
	 * pixels 108 to 161, which leaves a thin grid gap between cells.
	 */
	private void drawCell(Canvas canvas, Point p, int color) {
		int x = p.x * cellsDiameter-1;
		int y = p.y * cellsDiameter-1;
		Rect dst = new Rect(x+1, y+1, x + cellsDiameter, y + cellsDiameter);
		    paint.setColor(color);
			canvas.drawRect(dst, paint);
	}
	/**
	 * Uses the same one-pixel-inset cell rectangle as drawCell, and draws the largest circle that
	 * fits inside it; the booster apple is drawn this way.
	 */
	private void drawCellCircle(Canvas canvas, Point p, int color) {
		int x = p.x * cellsDiameter-1;
		int y = p.y * cellsDiameter-1;
		Rect dst = new Rect(x+1, y+1, x + cellsDiameter, y + cellsDiameter);
		    paint.setColor(color);
			canvas.drawCircle(dst.exactCenterX(), dst.exactCenterY(), (dst.width()/2), paint);
	}
	/**
	 * Paints the four border lines of cells, alternating the two border colors by index; the
	 * corner cells are painted twice.
	 */
	private void drawBoardLimits(Canvas canvas) {
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < fieldDimensions.x; i++) {
			int color ;
			if(i%2 ==0){
				color = gameColor.colorBorder1;
			}else {
				color = gameColor.colorBorder2;
			}
			drawCell(canvas, new Point(i, 0),color);
			drawCell(canvas, new Point(i, fieldDimensions.y - 1),color);
		}
		for (int i = 0; i < fieldDimensions.y; i++) {
			int color ;
			if(i%2 ==0){
				color = gameColor.colorBorder1;
			}else {
				color = gameColor.colorBorder2;
			}
			drawCell(canvas, new Point(0, i),color);
			drawCell(canvas, new Point(fieldDimensions.x - 1, i),color);
		}
	}
	private void drawApple(Canvas canvas) {
		if(apple.getColor()==gameColor.colorApple )
			drawCell(canvas, apple.getLocation(), gameColor.colorApple);
		else drawCellCircle(canvas, apple.getLocation(), gameColor.colorBooster);
	}
	private void drawSpecialElement(Canvas canvas) {
		if (specialElement != null) {
			GameElement.GameElementType type = specialElement.getType();
			if (type == GameElement.GameElementType.SHIELD)
				drawCell(canvas, specialElement.getLocation(), shieldCell);
		}			
	}
	/**
	 * The first cell from getCells is treated as the head and gets the face bitmap. Body cells
	 * alternate two colors by index parity, using the shield palette while a shield is held.
	 */
	private void drawSnake(Canvas canvas) {
		int i = 0;
		for (Cell cell : mSnake.getCells()) {
			
			Point p = cell.getLocation();
			if(i==0)
				drawCellSnake(canvas, p, mSnake.hasShield() ? gameColor.snakeFaceShild :gameColor.snakeFace );
			else drawCell(canvas, p, mSnake.hasShield() ? (i%2 ==0 ? gameColor.colorSnakeShield1 : gameColor.colorSnakeShield2) : (i%2 ==0 ? gameColor.colorSnake1 : gameColor.colorSnake2));
			i++;
		}
	}
	public long getHightscore(){
		return highScore;
	}
	public long getscore(){
		// Guards against being called before initGame has created the snake.
		return mSnake==null ? 0 : mSnake.getScore();
	}
	
	/**
	 * Shows the special element's counter in the top-left, just inside the border. Text size is
	 * 1.2 cells, for example 64.8 pixels with 54-pixel cells.
	 */
	private void drawShieldTimer(Canvas canvas) {
		if (specialElement != null) {
			String text = getStr(R.string.game_clock)+":" + specialElement.getCounter();
			float textSize = (cellsDiameter*3)/(2.5f);
			float cacchuanX = cellsDiameter+(textSize/4);// cellsDiameter rong lè của đối tượng
			float cacchuanY = cellsDiameter;
			float height = paint.descent() - paint.ascent();
			paint.setTextSize(textSize);
			paint.setColor(Color.WHITE);
			canvas.drawText(text, cacchuanX, cacchuanY+height, paint);
		}
		
	}
	/**
	 * Dims the board and stacks the score and game-over lines from above the vertical middle. The
	 * start offset is half the height minus one text size per line.
	 */
	private void drawGameOverMessage(Canvas canvas) {
		paint.setColor(colorbgOver);
		canvas.drawRect(0, 0, fieldDimensions.x * cellsDiameter, fieldDimensions.y * cellsDiameter, paint);
		
		String[] text = new String[]{
				getResources().getString(R.string.game_score_now)+":"+this.mSnake.getScore(),
				getStr(R.string.game_over),
				getStr(R.string.game_over_tap)};
		float textSize = (cellsDiameter*3)/(2.5f);
		float cacchuanY = getmyHeight()/2-((text.length)*(textSize));

		for (int i = 0; i < text.length; i++) {
			
			paint.setTextSize(textSize);
			float x = getApproxXToCenterText(text[i], paint,getmyWidth());
			paint.setColor(Color.WHITE);
			float height = paint.descent() - paint.ascent();
			// The last line is the tap prompt; it gets a rounded outline slightly wider than the
			// text and is drawn at 80% size, a bit lower than the other lines.
			if(i ==text.length-1){
				
				float textWidth = paint.measureText(text[i]);
				cacchuanY += textSize/4;
				RectF body = new RectF(
						x-(textWidth*0.05f), 
						(height*i)+cacchuanY-5, 
						x+(textWidth*1.05f), 
						(height*(i+1))+cacchuanY+5);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(5);
				canvas.drawRoundRect(body, textSize/2, textSize/2, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(textSize*(0.8f));
				cacchuanY+=height*(0.75f);
			}
			x = getApproxXToCenterText(text[i], paint,getmyWidth());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(text[i], x, cacchuanY+(height*i), paint);
		}
		
	}
	
	/**
	 * Same layout as the game-over message, with two lines: a title and a boxed tap prompt.
	 */
	private void drawGamePauseMessage(Canvas canvas) {
		paint.setColor(colorbgOver);
		canvas.drawRect(0, 0, fieldDimensions.x * cellsDiameter, fieldDimensions.y * cellsDiameter, paint);
		String[] texts = new String[]{getStr(R.string.game_paused),getStr(R.string.game_paused_tap)};
		float textSize = (cellsDiameter*3)/(2.5f);
		float cacchuanY = getmyHeight()/2-((texts.length)*(textSize));

		for (int i = 0; i < texts.length; i++) {
			paint.setTextSize(textSize);
			float x = getApproxXToCenterText(texts[i], paint,getmyWidth());
			paint.setColor(Color.WHITE);
			float height = paint.descent() - paint.ascent();
			if(i ==texts.length-1){
				
				float textWidth = paint.measureText(texts[i]);
				cacchuanY += textSize/4;
				RectF body = new RectF(
						x-(textWidth*0.05f), 
						(height*i)+cacchuanY-5, 
						x+(textWidth*1.05f), 
						(height*(i+1))+cacchuanY+5);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(5);
				canvas.drawRoundRect(body, textSize/2, textSize/2, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(textSize*(0.8f));
				cacchuanY+=height*(0.75f);
			}
			x = getApproxXToCenterText(texts[i], paint,getmyWidth());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(texts[i], x, cacchuanY+(height*i), paint);
		}
	}
	
	/**
	 * Start screen: a title and a boxed prompt placed in the upper third, followed by a legend.
	 * The legend shows a red square for a normal apple, a booster-colored square and the shield
	 * icon, each next to its explanation. Y tracks the baseline of the last prompt line so the
	 * legend rows follow it, two text heights apart.
	 */
	private void drawGameStartMessage(Canvas canvas) {
		paint.setColor(colorbgOver);
		canvas.drawRect(0, 0, fieldDimensions.x * cellsDiameter, fieldDimensions.y * cellsDiameter, paint);
		String[] texts = new String[]{
		getStr(R.string.game_new_start),
		getStr(R.string.game_new_start_tap)};
		float Y = 0;
		float textSize = (cellsDiameter*3)/(2.5f);
		float x;
		float cacchuanX = cellsDiameter+(textSize/4);// cellsDiameter rong lè của đối tượng
		float cacchuanY = getmyHeight()/3-((texts.length)*(textSize));

		for (int i = 0; i < texts.length; i++) {
			paint.setTextSize(textSize);
			x = getApproxXToCenterText(texts[i], paint,getmyWidth());
			paint.setColor(Color.WHITE);
			float height = paint.descent() - paint.ascent();
			// Khung chữ nhận
			if(i ==texts.length-1){
				float textWidth = paint.measureText(texts[i]);
				cacchuanY += textSize/4;
				RectF body = new RectF(
						x-(textWidth*0.05f), 
						(height*i)+cacchuanY-5, 
						x+(textWidth*1.05f), 
						(height*(i+1))+cacchuanY+5);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(5);
				canvas.drawRoundRect(body, textSize/2, textSize/2, paint);				
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(textSize*(0.8f));
				cacchuanY+=height*(0.75f);
			}
			x = getApproxXToCenterText(texts[i], paint,getmyWidth());
			paint.setStyle(Paint.Style.FILL);
			Y = cacchuanY+(height*i);
			canvas.drawText(texts[i], x, cacchuanY+(height*i), paint);
		}
		
			paint.setTextSize(cellsDiameter);
			String text = getStr(R.string.game_info_red);
			cacchuanX = (cellsDiameter/5);
			cacchuanX = (float) (getApproxXToCenterText(text, paint,getmyWidth())-cellsDiameter);
			float height = paint.descent() - paint.ascent();
			Y += (2*height);
			paint.setColor(gameColor.colorApple);
			canvas.drawRect(cacchuanX, Y, cacchuanX+cellsDiameter, Y+cellsDiameter, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(text, cacchuanX+cellsDiameter*1.5f, (height/(1.5f))+Y, paint);
			
			Y+= 2*height;
			text = getStr(R.string.game_info_clock);
			cacchuanX = (float) (getApproxXToCenterText(text, paint,getmyWidth())-cellsDiameter);
			paint.setColor(gameColor.colorBooster);
			canvas.drawRect(cacchuanX, Y, cacchuanX+cellsDiameter, Y+cellsDiameter, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(text, cacchuanX+cellsDiameter*1.5f, (height/(1.5f))+Y, paint);
			
			{
				text = getStr(R.string.game_info_yello);
				cacchuanX = (float) (getApproxXToCenterText(text, paint,getmyWidth())-cellsDiameter);
				Y += 2*height;
				// drawCell takes grid coordinates, so the pixel position is divided by the cell
				// size. This snaps the shield icon to the nearest cell, one row below Y.
				Point p = new Point((int)(cacchuanX/cellsDiameter), (int)((Y/cellsDiameter)+1));
				drawCell(canvas, p, shieldCell);
				paint.setColor(Color.WHITE);
				canvas.drawText(text, cacchuanX+cellsDiameter*1.5f, (height/(1.2f))+Y, paint);
			}
	}
	
	/**
	 * Half the leftover width, shifted left by half the text size. For example, with a 1080-pixel
	 * width, 400-pixel-wide text and a 64.8 text size, the result is 340 - 32 = 308.
	 */
	public int getApproxXToCenterText(String text, Paint p, int widthToFitStringInto) {
	    float textWidth = p.measureText(text);
	    int widthForString = (int) ((widthToFitStringInto - textWidth) / 2);
	    widthForString -= (int) (p.getTextSize() / 2);
	    return widthForString;
	}
	/**
	 * Uses the full display width rather than the view's measured width, so the grid assumes the
	 * view spans the screen.
	 */
	public int getmyWidth(){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	// While running, each frame updates and renders under the view's lock. If the frame took
    	// less than FRAME_PERIOD (1000/30 truncates to 33 ms), the rest is slept on the drawing
    	// thread. If it took longer, one extra update is run to catch up, up to MAX_FRAME_SKIPS in
    	// a row. The finally block always invalidates, so the loop continues until the state
    	// changes.
    	if (mState == STATE.RUNNING){
    		try{
    			canvas.save();
    			synchronized (this) {
    			update();
    			render(canvas);
    			timeDiff = System.currentTimeMillis() - beginTime;
    			sleepTime =(int) (FRAME_PERIOD - timeDiff);
    			if(sleepTime > 0){
    				try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					beginTime = System.currentTimeMillis();
					invalidate();
					return;
    			}else {
    					beginTime = System.currentTimeMillis();
    				
				if (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
					update();
					sleepTime += FRAME_PERIOD;
					framesSkipped++;
				}else {
					framesSkipped = 0;
				}
			}
    			}
			}finally{
				canvas.restore();
				invalidate();
			}
    	}else {
    		// Outside RUNNING, the view is drawn once and no new frame is requested, which freezes
    		// the loop until something else invalidates.
    		render(canvas);
		}
    }
    private static final int FRAME_PERIOD = (int)(1000.0/(getFps()));
    private static final int MAX_FRAME_SKIPS = 10;/* Số khung hình tối đa dỏ qua để duy trì FPS */
    int sleepTime;long timeDiff;
    int framesSkipped;
	public STATE onReset() {
		invalidate();
		return mState;
	}
	
	/**
	 * Looks up the platform's status bar height resource; it returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	/**
	 * Only pauses, never resumes, so hiding a paused or finished game leaves its state unchanged.
	 */
	public void onHide() {
		if (mState == STATE.RUNNING){
			mState = STATE.PAUSED;
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
		}		
	}
	
	/**
	 * Toggles between RUNNING and PAUSED; it does nothing in NONE or OVER.
	 */
	public void pause() {
		if (mState == STATE.RUNNING){
			mState = STATE.PAUSED;
			invalidate();
		if(listener!=null)listener.onStateChange(mState);
		}else if (mState == STATE.PAUSED) {
			mState = STATE.RUNNING;
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
		}		
	}
	/**
	 * Same toggle as pause, but from NONE or OVER it builds a new game and starts it immediately.
	 */
	public void onPlayButton() {
		if (mState == STATE.RUNNING){
			mState = STATE.PAUSED;
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
		}else if (mState == STATE.PAUSED) {
			mState = STATE.RUNNING;
			invalidate();
			if(listener!=null)listener.onStateChange(mState);
		}else {
			initGame();
			mState = STATE.RUNNING;
			if(listener!=null)listener.onStateChange(mState);
			invalidate();
		}

	}
	/**
	 * Leaves the game in state NONE on the start screen and reports that state.
	 */
	public void restart() {
		initGame();
		if(listener!=null)listener.onStateChange(mState);
	}
	
	public interface IScoreUpdateListener{		
		void onScoreUpdate(long score);
		void onBestScoreUpdate(long bestScore);
		void onStateChange(STATE state);
	}
	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel. For example, 215 dp at density 3
	 * gives 645.5, which becomes 645.
	 */
	public int dpToPixelInt(float dp) { // convert dp to px
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	private int height = 0;
	/**
	 * Game area height is the display height minus 215 dp reserved below and minus the status bar.
	 * It is cached after the first call; 0 means not yet computed, so a computed 0 would be
	 * recalculated on each call.
	 */
	public int getmyHeight(){
		if(height == 0){
			int stt = getStatusBarHeight();
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			int imHeight = dpToPixelInt(215);
			height = dm.heightPixels -imHeight- stt;
		}
		return height;
	}
	long beginTime=0;
}
