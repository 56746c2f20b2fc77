/*
 * LcdFillColor subclass holding an overall direction and an ordered, growable list of Gradient
 * entries, each with its own direction, size and start and end colours.
 */
package com.raltevex.prodiagnosticscore.utils;

import java.util.ArrayList;
import java.util.List;

public class GradientColor extends LcdFillColor {
	private String direction;
	private List<Gradient> gradients;

	public static class Gradient {
		private String direction;
		private int size;
		private int startColor;
		private int endColor;

		/**
		 * With this constructor, startColor and endColor stay 0.
		 */
		public Gradient(String direction, int size) {
			this.direction = direction;
			this.size = size;
		}

		public Gradient(String direction, int size, int startColor, int endColor) {
			this.direction = direction;
			this.size = size;
			this.startColor = startColor;
			this.endColor = endColor;
		}

		public String getDirection() {
			return direction;
		}

		public int getSize() {
			return size;
		}

		public int getStartColor() {
			return startColor;
		}

		public int getEndColor() {
			return endColor;
		}
	}

	public GradientColor(String hexColor, String direction) {
		super(hexColor);
		this.direction = direction;
		this.gradients = new ArrayList<GradientColor.Gradient>();
	}

	public String getDirection() {
		return direction;
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect this object.
	 */
	public List<Gradient> getGradients() {
		return gradients;
	}

	public void addGradient(Gradient gradient) {
		this.gradients.add(gradient);
	}
}
