package com.raltevex.prodiagnosticscore.gui;

import android.graphics.Paint;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates dead spots for the DeadSpot class.
 */
public class DeadSpotGenerator {

	/**
	 * Used to hold all the data about a dead spot.
	 */
	public static class DeadSpot {

		/** X position. */
		private int posX;

		/** Y position. */
		private int posY;

		/** Radius of the dead spot. */
		private float radius;

		/** Paint. */
		private Paint paint;


		/**
		 * Constructor.
		 * @param posX	X position.
		 * @param posY	Y position.
		 * @param radius	Radius of the dead spot.
		 * @param paint	Paint.
		 */
		public DeadSpot(int posX, int posY, float radius, Paint paint){
			this.posX = posX;
			this.posY = posY;
			this.radius = radius;
			this.paint = paint;
		}


		/**
		 * @return	X position.
		 */
		public int getX(){
			return this.posX;
		}


		/**
		 * @return	Y position.
		 */
		public int getY(){
			return this.posY;
		}


		/**
		 * @return	Radius of the dead spot.
		 */
		public float getRadius(){
			return this.radius;
		}


		/**
		 * @return	Paint.
		 */
		public Paint getPaint(){
			return this.paint;
		}
	}


	/** Logger. */
	private Logger log = new Logger(this.getClass());

	/** Grid of free (1), blocked (0) and occupied (2) pixels. */
	private int[][] grid;

	/** Paint to be used. */
	private Paint paint;

	/** Radius of each spot. */
	private int radius;

	/** Size of the grid. */
	private int height;

	/** Size of the grid. */
	private int width;

	/** The invalid margin of the grid. */
	private int margin;

	/** The amount of dead spots to be created. */
	private int spotCount;


	/**
	 * Creates a new grid, with dead spots scattered over.
	 * @param radius		The radius of each spot.
	 * @param pixelCount	The amount of spots to create. (Might not be full amount).
	 * @param padding		How close to the edge a spot is allowed to be created.
	 * @param margin		The margin around the dead spots.
	 * @param color			The color to use.
	 * @param width		The width of the grid to be used.
	 * @param height		The height of the grid to be used.
	 * @return				The dead spot array.
	 */
	public List<DeadSpot> getDeadSpotArray(int radius, int pixelCount, int padding, int margin, int color, int width, int height) {
		this.radius = radius;
		this.spotCount = pixelCount;
		this.margin = margin;
		this.paint = new Paint();
		this.paint.setColor(color);
		this.width = width;
		this.height = height;

		List<DeadSpot> deadSpots = new ArrayList<>();

		this.grid = new int[this.width][this.height];

		/* Fill the grid */
		for (int x = 0; x < this.width; x++) {
			for (int y = 0; y < this.height; y++) {
				if ((x >= padding) && (y >= padding) && (x < this.width - padding) && (y < this.height - padding)) {
					this.grid[x][y] = 1;
				} else {
					this.grid[x][y] = 0;
				}
			}
		}

		this.log.log(Logger.Level.INFO, "Creating dead pixel list");
		for (int i = 0; i < pixelCount; i++) {
			DeadSpot spot = findFreeSpot();
			if (spot != null) {
				deadSpots.add(spot);
				markArea(spot.posX, spot.posY);
			} else {
				break;
			}
		}

		return deadSpots;
	}


	/**
	 * Creates a new grid, with dead spots scattered over. Grabs the values from the application
	 * instead of having them passed in.
	 * @param radius		The radius of each spot.
	 * @param pixelCount	The amount of spots to create. (Might not be full amount).
	 * @param padding		How close to the edge a spot is allowed to be created.
	 * @param margin		The margin around the dead spots.
	 * @param color			The color to use.
	 * @return				The dead spot array.
	 */
	public List<DeadSpot> getDeadSpotArray(int radius, int pixelCount, int padding, int margin, int color) {

		/* Get the screen resolution. */
		int width = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		int height = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels;

		return getDeadSpotArray(radius, pixelCount, padding, margin, color, width, height);
	}


	/**
	 * Fills in the marked area with a radius around.
	 * @param x		The X value of the pixel.
	 * @param y		The Y value of the pixel.
	 */
	private void markArea(int x, int y) {
		int boxSize = (2 * this.radius) + this.margin;
		int sX = x - boxSize;
		if (sX < 0) {
			sX = 0;
		}

		int sY = y - boxSize;
		if (sY < 0) {
			sY = 0;
		}

		int eX = x + boxSize;
		if (eX >= this.width) {
			eX = this.width - 1;
		}

		int eY = y + boxSize;
		if (eY >= this.height) {
			eY = this.height - 1;
		}

		for (int x2 = sX; x2 <= eX; x2++) {
			for (int y2 = sY; y2 <= eY; y2++) {
				if (distance(x, y, x2, y2) <= boxSize) {
					this.grid[x2][y2] = 0;
				}
				if (distance(x, y, x2, y2) <= this.radius) {
					this.grid[x2][y2] = 2;
				}
			}
		}
	}


	/**
	 * Get the distance between two points.
	 * @param x1		X1 value.
	 * @param y1		Y1 value.
	 * @param x2		X2 value.
	 * @param y2		Y2 value.
	 * @return			Distance between the two points.
	 */
	private double distance(int x1, int y1, int x2, int y2) {
		int xDiff = x2 - x1;
		int yDiff = y2 - y1;
		return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
	}


	/**
	 * Search the array and finds a dead spot that should not interfere with other dead pixels.
	 * @return	Coordinates to the pixel.
	 */
	private DeadSpot findFreeSpot() {
		this.log.log(Logger.Level.INFO, "Randomly trying to find a free dead spot...");

		Random rand = new Random();
		/* Try to search the grid pseudo randomly */
		for (int ii = 0; ii < 100; ++ii) {
			int x = rand.nextInt(this.width);
			int y = rand.nextInt(this.height);
			if (this.grid[x][y] == 1) {
				return new DeadSpot(x, y, this.radius, this.paint);
			}
		}

		this.log.log(Logger.Level.INFO, "No random free dead spot was found. Will go through all the solutions. Review the configuration parameters for better performances.");

		/* If random search failed search sequentially */
		int startX = rand.nextInt(this.width);
		int startY = rand.nextInt(this.height);

		for (int ii = startX; ii < this.width; ++ii) {
			if(this.grid[ii][startY] == 1) {
				return new DeadSpot(ii, startY, this.radius, this.paint);
			}
		}

		for (int ii = startY + 1; ii < this.height; ++ii) {
			for (int jj = 0; jj < this.width; ++jj) {
				if (this.grid[jj][ii] == 1) {
					return new DeadSpot(jj, ii, this.radius, this.paint);
				}
			}
		}

		for (int ii = 0; ii <= startY; ++ii) {
			for (int jj = 0; jj < this.width; ++jj) {
				if (this.grid[jj][ii] == 1) {
					return new DeadSpot(jj, ii, this.radius, this.paint);
				}
			}
		}

		this.log.log(Logger.Level.WARN, "No free space for dead spots. Review the configuration parameters for better results.");

		return null;
	}
}
