package in.ubee.models;

import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.MapSvgModel;
import in.ubee.api.private_.SvgDrawableBuilder;
import in.ubee.api.private_.SvgElement;
import in.ubee.api.private_.SvgElementLocator;
import in.ubee.api.private_.SvgParseException;
import in.ubee.api.private_.SvgParser;
import in.ubee.models.exceptions.ModelParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class MapSvgObject implements MapSvgModel {

	private SvgElement floor;
	private SvgElement document;

	private float floorX;
	private float floorY;
	private float floorWidth;
	private float floorHeight;

	private float width;
	private float height;

	private SvgElementLocator locator;
	private PictureDrawable svgDrawable;
	
	/**
	 * Matches floor names such as floor.2: the literal "floor", a dot, then one or more digits.
	 */
	private final static Pattern floorPattern = Pattern.compile("floor\\.\\d+");
	/**
	 * Matches any name beginning with "store".
	 */
	private final static Pattern storePattern = Pattern.compile("store.*");
	private final static Pattern hallPattern = Pattern.compile("hall");

	/**
	 * Instantiates this class ingesting an SVG {@link InputStream}. The ingested file should have a valid <code>floor</code> element.
	 * 
	 * @param stream the SVG file
	 * @throws ModelParseException
	 */
	public MapSvgObject(InputStream stream) throws ModelParseException {
		try {
			// Zero marks the floor size as not yet read, so the getters parse it on their first
			// call.
			floorWidth = 0F;
			floorHeight = 0F;
			
			document = SvgParser.parse(stream);
			floor = document.findElement(floorPattern);
			validate();
			locator = SvgElementLocator.fromElement(floor);
			
			// Builds the drawable eagerly so a later renderPicture(false) returns the cached
			// picture.
			renderPicture(true);

		} catch (XmlPullParserException e) {
			throw new ModelParseException("The InputStream could not be parsed into a MapSvgObject", e);

		} catch (IOException e) {
			throw new ModelParseException("The InputStream could not be parsed into a MapSvgObject", e);
		}
	}
	
	/**
	 * Renders the {@link PictureDrawable} produced by this object and returns it.
	 * 
	 * @return the rendered {@link PictureDrawable}
	 */
	public PictureDrawable renderPicture(boolean reload) {
		if (reload || svgDrawable == null) {
			try {
				svgDrawable = new SvgDrawableBuilder().readFrom(document.getSvgSource()).build().getDrawable();
	
			} catch (IOException e) {
				if (DebugFlags.isErrorLogging()) {
					Log.e("MapSvgObjectManager", "Error to generate SVG image: " + e.getMessage());
				}
			}
		}
		return svgDrawable;
	}

	/**
	 * Validates if the SVG has a minimal structure and the required attributes. Throws an exception in case it doesn't fulfill the required structure.
	 * 
	 * @throws ModelParseException the validation exception
	 */
	private void validate() throws ModelParseException {
		boolean hasFloor = floor != null;

		if (!hasFloor) {
			throw new ModelParseException("The image does not have the floor attribute");
		}
		if (!document.getAttributes().containsKey("width")) {
			throw new ModelParseException("The image does not have the width attribute");
		}
		if (!document.getAttributes().containsKey("height")) {
			throw new ModelParseException("The image does not have the height attribute");
		}
		if (hasFloor) {
			if (!floor.getAttributes().containsKey("m_x")) {
				throw new ModelParseException("The image does not have the floor translation X attribute");
			}
			if (!floor.getAttributes().containsKey("m_y")) {
				throw new ModelParseException("The image does not have the floor translation Y attribute");
			}
			if (!floor.getAttributes().containsKey("m_w")) {
				throw new ModelParseException("The image does not have the floor width attribute");
			}
			if (!floor.getAttributes().containsKey("m_h")) {
				throw new ModelParseException("The image does not have the floor height attribute");
			}
		}
	}

	/**
	 * Returns the width of this SVG Map.
	 * 
	 * @return width the width of the SVG
	 */
	public float getWidth() {
		if (width == 0F) {
			if (document.getAttributes().containsKey("width")) {
				String widthString = document.getAttributes().get("width");
				// Drops the last two characters as a unit suffix. For example, "320px" becomes
				// "320", which is 320.0.
				width = Float.valueOf(widthString.substring(0, widthString.length() - 2));
			}
		}
		return width;
	}

	/**
	 * Returns the height of this SVG Map.
	 * 
	 * @return height the height of the SVG
	 */
	public float getHeight() {
		if (height == 0F) {
			if (document.getAttributes().containsKey("height")) {
				String heightString = document.getAttributes().get("height");
				// Same two-character suffix strip as the width. For example, "480px" becomes
				// 480.0.
				height = Float.valueOf(heightString.substring(0, heightString.length() - 2));
			}
		}
		return height;
	}

	/**
	 * Returns the width of the map.
	 * 
	 * @return the width of the map
	 */
	public float getFloorWidth() {
		
		if (floorWidth == 0F) {
			
			if (floor == null) {
				floor = document.findElement(floorPattern);
			}
			
			if (floor != null && floor.getAttributes().containsKey("m_w")) {
				floorWidth = Float.valueOf(floor.getAttributes().get("m_w"));
			}
		}
		return floorWidth;
	}
	
	/**
	 * Returns the height of the map.
	 * 
	 * @return the height of the map
	 */
	public float getFloorHeight() {
		
		if (floorHeight == 0F) {
			
			if (floor == null) {
				floor = document.findElement(floorPattern);
			}
			
			if (floor != null && floor.getAttributes().containsKey("m_h")) {
				floorHeight = Float.valueOf(floor.getAttributes().get("m_h"));
			}
		}
		return floorHeight;
	}

	/**
	 * Returns the X translation value of the map. It's either a float or zero (0F).
	 * 
	 * @return the X translation of the map
	 */
	public float getFloorX() {
		if (floorX == 0f) {
			
			if (floor == null) {
				floor = document.findElement(floorPattern);
			}
			
			if (floor != null && floor.getAttributes().containsKey("m_x")) {
				floorX = Float.valueOf(floor.getAttributes().get("m_x"));
			}

		}
		return floorX;
	}

	/**
	 * Returns the Y translation value of the map. It's either a float or zero (0F).
	 * 
	 * @return a float or zero
	 */
	public float getFloorY() {
		if (floorY == 0F) {
			
			if (floor == null) {
				floor = document.findElement(floorPattern);
			}
			
			if (floor != null && floor.getAttributes().containsKey("m_y")) {
				floorY = Float.valueOf(floor.getAttributes().get("m_y"));
			}
		}
		return floorY;
	}

	/**
	 * Finds and returns the id (if it exists) of the store holding the coordinate passed by parameter
	 * 
	 * @param point the desired point to find the store
	 * @return the store id, if it was able to find the coordinate.
	 */
	public String findStoreAt(PointF point) {
		return locator.findElementIdAt(point, storePattern, hallPattern);
	}

	/**
	 * Gets the stores inside this map.
	 */
	public List<SvgElement> getStores() {
		return floor.findElementById("stores").getChildren();
	}

	/**
	 * Gets the hall element of this map.
	 */
	public SvgElement getHall() {
		return getElementById("hall");
	}

	/**
	 * Gets the element if it exists and is named by the parameter passed. Otherwise, it returns <code>null</code>
	 * 
	 * @param id {@link String} element id
	 * @return {@link SvgElement} the element selected
	 */
	public SvgElement getElementById(String id) {
		return floor.findElementById(id);
	}
	
	/**
	 * Finds and returns the store element (if it exists) at this coordinate.
	 * 
	 * @param point {@link PointF} the desired coordinate
	 * @return {@link SvgElement} the element in this coordinate
	 */
	public SvgElement getStoreElementAt(PointF point) {
		return getElementById(findStoreAt(point));
	}

	/**
	 * Renders the SVG element with the id passed by parameter to a drawable.
	 * 
	 * @param id {@link String} the id of the element to be rendered
	 * @return {@link PictureDrawable}
	 */
	public PictureDrawable renderElement(String id) {
		PictureDrawable svg = null;
		
		try {
			svg = new SvgDrawableBuilder().readFrom(document.getElementSvgSource(id)).build().getDrawable();
			
		} catch (SvgParseException e) {
			e.printStackTrace();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return svg;
	}
}
