package com.welronix.ginrummy.scene;

import android.util.Log;

import com.welronix.ginrummy.Strings;
import com.welronix.system.StringFetcher;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Director;
import com.welronix.ui.Image;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Dictionary;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * LayoutView is used to make the definition of views (especially layout) much easier. It uses a dictionary to define 
 * the layout of the View. A sample layout dictionary might look like:
 * 
 * <pre><code>
 * GinDeal = {
 *   // The size of the view.
 *   size = "320 126";
 *   
 *   // The cards laid out down the middle.
 *   ImageA = {
 *      // The type of view to create is an image.
 *      type = "image";
 *      
 *      // The string "image" to display is a key to a Picture dictionary where the name of the image and the 
 *      //    definitions of the image can be found.  
 *      image = "card_back";
 *      
 *      // Anchor point to use to position the view.
 *      anchor = "0 0.5";
 *      
 *      // Position of the view.
 *      position = "35 63";
 *   };
 *   # Lots of images
 *   
 *   // The first label, which sits above all cards.
 *   FirstLabel = {
 *      // The type of view to create is a label.
 *      type = "label";
 *      
 *      // Anchor point to use to position the view.
 *      anchor = "0.5 0";
 *      
 *      // Position of the view.
 *      position = "160 110";
 *      
 *      // The string to display.
 *      string = "DEAL DEAL DEAL DEAL";    
 *   };
 * };
 * </code></pre>
 * 
 *
 */
public class LayoutView extends View
{
	/* ****************************************************** NOTIFICATIONS ****************************************************** */
	public static final String LAYOUT_LOADED_NOTIFICATION = "Layout_has_been_loaded__thank_you_for_waiting";
	
	/* ********************************************************* CONSTANTS ******************************************************* */
	/* Types of items that can be described in LayoutView */
	private static final String ITEM_VIEW = "view";
	private static final String ITEM_IMAGE = "image";
	private static final String ITEM_NINE_POINT_IMAGE = "9point";
	private static final String ITEM_LABEL = "label";
	private static final String ITEM_BUTTON = "button";
	private static final String ITEM_SCROLLVIEW = "scrollview";
	private static final String ITEM_LAYOUTVIEW = "content";
	private static final String ITEM_SECRET_SPRITE = "secretSprite";

	/* **************************************************** STATIC VARIABLES **************************************************** */
	private static HashMap<String,LayoutItemCreator> creators = new HashMap<String,LayoutItemCreator>(64);
	private static Dictionary rootProperties;
	
	/* ******************************************************* VARIABLES ******************************************************* */
	private LayoutView parentLayoutView;
	private LayoutView recursiveLayoutView;
	private StringFetcher stringFetcher  = null;
	
	private String rootStyle;
	private String childStyle;
	
	private Size defaultSize;
	private Dictionary itemsDict;
	private HashMap<String, View> items;

	private String currentItem;  // Name of the current item when computing styles
	
	/* ************************************************ BUILT-IN ITEM CREATORS *********************************************** */
	static
	{
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createView(item);
			}
		}, ITEM_VIEW);
			
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createSprite(item);
			}
		}, ITEM_IMAGE);
			
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.create9Point(item);
			}
		}, ITEM_NINE_POINT_IMAGE);
		
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createLabel(item);
			}
		}, ITEM_LABEL);
			
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createButton(item);
			}
		}, ITEM_BUTTON);
		
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createScrollView(item);
			}
		}, ITEM_SCROLLVIEW);
		
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createLayoutView(item);
			}
		}, ITEM_LAYOUTVIEW);
				
		LayoutView.addItemCreator(new LayoutItemCreator()
		{
			@Override
			public View createItem(String layoutName, Dictionary item, LayoutView owner)
			{
				return owner.createSecretSprite(item);
			}
		}, ITEM_SECRET_SPRITE);
	}
	
	/* *************************************************** SUBCLASSES *************************************************** */ 
	/**
	 * LayoutItemCreator is the interface that custom layout creators must implement to be able to create custom views.
	 * These should be registered with LayoutView using addItemCreator(), and are called whenever a dictionary with 
	 * type="[name passed in to add]" is added to a LayoutView.
	 */
	public interface LayoutItemCreator
	{
		/**
		 * This is called to create a custom view. 
		 * @param layoutName This is the type name. This is useful to determine which LayoutItemCreator registered
		 *                   this name in the case where multiple LayoutItemCreators are registered for multiple layout
		 *                   item types. 
		 * @param item       This is the dictionary that describes the view.
		 * @param owner      This is the LayoutView that the View is being created inside of. Most functions required to 
		 *                   create a view will be found here.
		 * @return           The View that was created. 
		 */
		View createItem(String layoutName, Dictionary item, LayoutView owner);
	}
	
	/**
	 * SecretSprite makes it easy to lock and unlock things.  Track the number of taps and unlock when the SecretSprite 
	 * is tapped N times.
	 */
	static class SecretSprite extends ImageView
	{
		public int count = 0;

		public SecretSprite(String imageName)
		{
			super(imageName);
			setInteractionEnabled(true);
		}

		@Override
		public boolean touchBegan(Touch touch, TouchEvent event)
		{
			// Every touch that begins is counted, and returning true consumes it. The count goes
			// back to zero only through resetCount.
			count++;
			return true;
		}
		public int getCount()
		{
			return count;
		}
		
		public void resetCount()
		{
			count=0;
		}
	}
	
	/* ************************************************ STATIC FUNCTIONS *****************************************************/
	/**
	 * Registers a new know type of view to be used inside of a LayoutView.
	 * @param creator
	 * @param layoutName
	 */
	public static void addItemCreator(LayoutItemCreator creator, String layoutName)
	{
		// The map is static, so a registration affects all LayoutViews created afterwards.
		// Registering an existing name replaces the earlier creator.
		creators.put(layoutName, creator);
	}
	
	/**
	 * Removes and existing layoutName to be used inside of a LayoutView.
	 * If this is no longer a type of view that needs to be used, remove it.
	 * @param layoutName
	 */
	public static void removeItemCreator(String layoutName)
	{
		creators.remove(layoutName);
	}
	
	/* ************************************************* INITIALIZATION FUNCS **************************************************/
	protected LayoutView(LayoutView parent, String rootStyle,
			String childStyle, Size defaultSize, Dictionary itemsDict)
	{
		this.parentLayoutView = parent;
		this.rootStyle = rootStyle;
		this.childStyle = childStyle;
		this.defaultSize = defaultSize;
		this.itemsDict = itemsDict;
		
		// Items must exist before setupNode, which looks them up by name to apply their
		// transformations.
		createObjectsFromLayout();
		setupNode();
	}
	
	/**
	 * Loads the root layout properties used to look up styles.
	 */
	public static void init()
	{
		// Must run before any style lookup, since getParentStyle, getExistingStyle and
		// createLayoutView read rootProperties.
		rootProperties = Layout.getDefaultProperties();
	}
	
	public LayoutView(String style)
	{
		this(null, style);
	}
	
	public LayoutView(String rootStyle, String childStyle)
	{
		this(rootStyle, childStyle, Director.screenSize);
	}
	
	public LayoutView(String rootStyle, String childStyle, Size defaultSize)
	{
		// The item dictionary is the child style merged with the root style from the default
		// layout properties.
		this(null, rootStyle, childStyle, defaultSize, Layout.getDefaultProperties().getMergedChildDictionary(childStyle, rootStyle));
	}
		
	/**
	 * Sets the rotation and scale of this LayoutView, followed by setting the rotation and scale on all its subviews 
	 * according to the layout, the same as for the LayoutView itself.
	 */
	private void setupNode()
	{
		// Size is set first because relative positions in setTransformation are multiplied by
		// getWidth and getHeight.
		setSize(defaultSize);
		
		//Set the transformation on the LayoutView itself
		setTransformation(this, itemsDict);
		
		//Set the transformation on all the subviews
		for (Object key: itemsDict.keySet())
		{
			String item = (String) key;
			// Non-dictionary entries such as "size" or "StringsFile" are skipped, so only named
			// items get transformations here.
			Dictionary subitemDict = itemsDict.getDictionary(item);
			if (subitemDict != null)
			{
				View subview = getView(item);
				if (subview != null) setTransformation(subview, subitemDict);
			}
		}
		
	}
	/**
	 * Sets the anchor point, rotation and scale of a view to those defined in a dictionary
	 * @param subview
	 * @param dict
	 */
	protected void setTransformation(View subview, Dictionary dict)
	{
		Point anchorPoint = dict.getPoint("anchor", new Point());
		subview.setAnchorPoint(anchorPoint);
		
		// Handle position.
		Point positionObject = dict.getPoint("position");
		if (positionObject != null)
		{
			// If both the x and y position are integers, just set the position since we can ignore the width/height. (ie, 350 300)
			// Otherwise fractional coordinates and coordinates within [-1, 1] are relative to our width/height.
			if (positionObject.x != (int) positionObject.x || positionObject.y != (int) positionObject.y)
			{
				// Only reached when at least one coordinate is fractional. Each coordinate is then
				// scaled by this view's width or height if it is fractional or lies in [-1, 1]. A
				// whole number outside that range stays absolute. Example with width 320: "0.5 63"
				// gives x = 160, y = 63, while "1 1" never enters this branch and stays at (1, 1).
				if (((int) positionObject.x != positionObject.x) || (positionObject.x <= 1 && positionObject.x >= -1)) positionObject.x *= getWidth();
				if (((int) positionObject.y != positionObject.y) || (positionObject.y <= 1 && positionObject.y >= -1)) positionObject.y *= getHeight();
				subview.setPosition(positionObject);
			}
			else
			{
				subview.setPosition(positionObject);
			}
		}

		boolean alignToInteger = dict.getBoolean("alignToInteger", true);
		if (alignToInteger)
		{
			// With alignToInteger (default true) the view's corner is snapped to whole pixels. The
			// anchor is set to 0,0 so getX/getY report the corner, the coordinates are truncated
			// toward zero, and the layout's anchor is restored afterwards. Truncation moves
			// negative coordinates up, e.g. -2.6 becomes -2.
			subview.setAnchorPoint(0,0);
			subview.setPosition((int)(subview.getX()), (int)(subview.getY()));
			subview.setAnchorPoint(anchorPoint);
		}
		
		// handle both uniform scaling and non-uniform scaling
		if (dict.containsKey("scale"))
		{
			// -1 marks "not a single number", and then scale is read as a point "x y". A scale
			// written as -1 also takes the point path. When "scale" is present, scaleX and scaleY
			// are ignored.
			float scale = dict.getFloat("scale", -1f);
			if (scale == -1)
			{
				Point scaleObject = dict.getPoint("scale");
				if (scaleObject != null)
				{
					subview.setScale(scaleObject.x, scaleObject.y);
				}
			}
			else
				subview.setScale(scale);
		}
		else
		{
			if (dict.containsKey("scaleX"))
				subview.setScaleX(dict.getFloat("scaleX", 1));
			if (dict.containsKey("scaleY"))
				subview.setScaleY(dict.getFloat("scaleY", 1));
		}													
		
		// Rotation is given in degrees and converted to radians with the sign flipped, so 90
		// becomes -π/2.
		if (dict.containsKey("rotation"))
		{
			// The rotation is specified in the layout file in degrees
			subview.setRotation((float)(-dict.getFloat("rotation") / 180 * Math.PI));
		}

	}
	
	/**
	 * @param layoutName     The type of layout item to create.
	 * @param item           The layout dictionary that describes the item.
	 * @return		 The view that was created, to be added as a subview to ourselves, or null if the "type" of the item was incorrect
	 */
	private View createItemInternal(String layoutName, Dictionary item)
	{
		// Registered creators are checked first and are shared by every LayoutView. A type
		// registered with addItemCreator therefore wins over a subclass's createItem override for
		// the same name.
		if (creators.containsKey(layoutName))
			return creators.get(layoutName).createItem(layoutName, item, this);
		else
			return createItemRecurse(layoutName, item, null);
	}
	
	/**
	 * @param layoutName     The type of layout item to create.
	 * @param item           The layout dictionary that describes the item.
	 * @return		 The view that was created, to be added as a subview, or null if the "type" of the item was incorrect.
	 * Returns the view created by the first known ancestor to have a creator for the layoutName type 
	 */
	private View createItemRecurse(String layoutName, Dictionary item, LayoutView requester)
	{
		// We are about to call createItem, and it might call one of the create functions below (which ultimately call getRecursiveRootLayoutView())
		// this will be safe because the item hasn't been gathered into the top levels "items" dictionay yet. Just temporarily offset it to refect 
		// which layout view is currently being created.
		LayoutView previousRecursiveLayoutView = recursiveLayoutView;
		// recursiveLayoutView points at the requesting child for the duration of the call and is
		// restored before returning. This lets getRecursiveRootLayoutView(), called from inside a
		// creator, resolve to the view that started the lookup.
		recursiveLayoutView = requester;
		View ret = createItem(layoutName, item);
		// The fallback runs only when this view's createItem returns null. The parent then tries
		// its own createItem, and so on up the chain. The result is null if no ancestor knows the
		// type.
		if (ret == null && (parentLayoutView != null)) // If I couldn't creat the type 
			ret = parentLayoutView.createItemRecurse(layoutName, item, this); // attempt to create it using my parent, but indicate that I was the one requesting it.
		// This is not  ret = createItem(layoutName, item) || parent.createItem(...) 
		// This is because we need to get to the top-most-view (or the first one to call createItem) and see if it has the capability to create the item in question.
		recursiveLayoutView = previousRecursiveLayoutView;
		return ret;

	};	
	
	public LayoutView getRecursiveRootLayoutView()
	{
		// gets the  top most LayoutView in our ancestors, if there's nothing in our recursive view stack, this is me, fall back and stop recursing
		return (recursiveLayoutView != null) ? recursiveLayoutView.getRecursiveRootLayoutView() : this;
	}
	
	/**
	 * @return the parentLayoutView
	 */
	protected LayoutView getParentLayoutView()
	{
		return parentLayoutView;
	}
	
	/**
	 * Goes through itemDict and creates the appropriate classes for every object in itemDict
	 */
	protected void createObjectsFromLayout()
	{
		HashMap<Integer, ArrayList<View>> itemOrder = new HashMap<Integer, ArrayList<View>>();

		// A "size" key in the layout overrides the size passed in; setupNode applies it.
		defaultSize = itemsDict.getSize("size", defaultSize);
		
		Object stringsFileObject = itemsDict.get("StringsFile"); 
		if (stringsFileObject instanceof String)
		{
			stringFetcher = StringFetcher.getStringFetcher(itemsDict.getString("StringsFile"));
		}
		
		items = new HashMap<String, View>();		  
		for (Object key : itemsDict.keySet())
		{
			// currentItem stays set after this loop. getStyle derives default style names from it,
			// so calls made outside creation use the last item processed.
			currentItem = (String) key;
			Dictionary item = itemsDict.getDictionary(currentItem);
			if (item == null)
				continue;
			String type = item.getString("type");
			if (type == null)
				continue;
			try
			{
				Log.v("Layout View", "(" + rootStyle + ", " + childStyle + ")  Creating " + type + " " + currentItem + "; Data:" + item);
				View thisItem = createItemInternal(type, item);
				if (thisItem != null)
				{
					// The view is stored before its properties are applied. If a later step
					// throws, it remains reachable through getView but is never added as a
					// subview.
					items.put(currentItem, thisItem);
				}
				else 
				{
					Log.w("Layout View","Unknown view type: \"" + type+"\" for " + currentItem + "in \"" + childStyle + "." + currentItem + "\"");
					continue;
				}
				thisItem.setID(currentItem);
				
				RGBAColor background = item.getColor("background");
				if (background != null)
				{
					thisItem.setBackgroundColor(background);
				}
				
				RGBAColor color = item.getColor("color", null);
				if (color != null)
				{
					thisItem.setColor(color);
				}
				
				// A missing opacity leaves the view's current opacity unchanged.
				thisItem.setOpacity(item.getFloat("opacity", thisItem.getOpacity()));
				
				if (!item.getBoolean("visible", true))
				{
					thisItem.setVisible(false);
				}
	
				// Insert it into the order list.
				Integer order = item.getInt("order");
				// Views are grouped by their "order" value and added as subviews in ascending
				// order. Views sharing an order follow the dictionary's key iteration order.
				ArrayList<View> currentOrder = itemOrder.get(order);
				if (currentOrder == null)
				{
					currentOrder = new ArrayList<View>();
					itemOrder.put(order, currentOrder);
				}
				currentOrder.add(thisItem);
			} catch (Exception e)
			{ // Catch any errors here and report
				Log.e("Layout View","Error creating " + type + " " + currentItem + " in \"" + childStyle + "\"", e);
			}
		}

		// Sort items by order
		Set<Integer> orderSet = itemOrder.keySet();
		ArrayList<Integer> orderList = new ArrayList<Integer>(orderSet);
		Collections.sort(orderList);
		for (int order : orderList)
		{
			ArrayList<View> items = itemOrder.get(order);
			for(View item : items)
			{
				addSubview(item);
			}
		}

	}
	
	/** Returns the layout dictionary that is being used to layout this view.
	 * @return
	 */
	public Dictionary getLayoutDictionary()
	{
		return itemsDict;
	}
	
	/**
	 * @param name
	 * @return The item in the layout with the given name
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(String name)
	{
		if (this.items == null)
			return null;
		else
			return (T) this.items.get(name);
	}
	
	/**
	 * @param name
	 * @return The button (or null) in the layout with the given name.
	 */
	public Button getButton(String name)
	{
		View button = getView(name);
		// Any view under this name that is not a Button yields null.
		if (button instanceof Button)
			button = (Button) button;
		else
			button = null;
		return (Button) button;
	}
	
	/**
	 * @param name
	 * @return The layoutView (or null) in the layout with the given name.
	 */
	public LayoutView getLayoutView(String name)
    {
        View layoutView = getView(name);
        if (layoutView instanceof LayoutView)
            layoutView = (LayoutView) layoutView;
        else
            layoutView = null;
        return (LayoutView) layoutView;
    }
	
	/**
	 * Helper function to add a button to a layout.
	 * @param buttonName
	 * @param listener
	 */
	public boolean addButtonListener(String buttonName, Button.Listener listener, int tag)
	{
		Button button = getButton(buttonName);
		return addButtonListener(button, listener, tag);
	}
	
	/**
	 * Helper function to add a button to a layout.
	 * @param button If this is null, this function will return false.
	 * @param listener
	 */
	public boolean addButtonListener(Button button, Button.Listener listener, int tag)
	{
		boolean buttonWasFound = false;
		if (button != null)
		{
			buttonWasFound = true;
			button.addListener(listener);
			// The tag is overwritten on each call, and the listener is added alongside any already
			// registered.
			button.tag = tag;
		}
		return buttonWasFound;
	}
	
	/* ***************************************************** GRAPHICS INFO FUNCS ************************************************* */
	protected String getParentStyle(String style)
	{
		String parentStyle = null;
		Dictionary styleDict = rootProperties.getChildDictionary(style, true);
		
		parentStyle = styleDict.getString("parent");
		if (parentStyle == null)
		{
			// No explicit parent: take the parent of the enclosing style and append the last component of this style.
			//  Example: For "layout.foo.style", if "layout.foo" has the parent "other", the result is "other.style".
			int lastDot = style.lastIndexOf('.');
			// lastDot > 0 stops at a style with no dot or only a leading dot. Such a style yields
			// null when it has no explicit parent.
			if (lastDot > 0)
			{
				// We have a parent
				String leaf = style.substring(lastDot);
				String rootStyle = style.substring(0, lastDot);
				parentStyle = getParentStyle(rootStyle);
				if (parentStyle != null)
					parentStyle = parentStyle + leaf;
			}
		}
		return parentStyle;
	}
	
	public String getExistingStyle(Dictionary item)
	{
		String style = null;
		String tmpStyle = childStyle;
		boolean styleFound = false;
		// Walks up the parent chain of childStyle, deriving the item's style under each level,
		// until one exists in rootProperties. Returns null if none does. Example: childStyle "a.b"
		// whose parent is "c" and item "Title" tries "a.b.Title", then "c.Title".
		while ((!styleFound) && (tmpStyle != null))
		{
			style = getStyle(item, tmpStyle);
			
			styleFound = rootProperties.getChildDictionary(style, false) != null;
	
			if (!styleFound)
			{
				tmpStyle = getParentStyle(tmpStyle);
			}
		}
		
		if (!styleFound)
		{
			style = null;
		}
		return style;
	}
	
	/**
	 * This returns the root property dictionary path for this GUI node. 
	 * @return The style of this GUI.
	 */
	public String getStyle(Dictionary item)
	{
		return getStyle(item, childStyle);
	}
		
	/*
	 * Returns the explicit style of the item if it has one. Otherwise returns rootStyle + "." + the current item name
	 * (with ".style" appended if a style key is present but is not a string), or null if rootStyle is null.
	 */
	public String getStyle(Dictionary item, String rootStyle)
	{
		String style = null;
		style = item.getString("style");
		if (style == null)
		{
			// No explicit style: derive one from rootStyle
			if (rootStyle == null)
				style = null;
			else
			{
				// Example: rootStyle "layout.menu" and current item "Title" give
				// "layout.menu.Title". The result is "layout.menu.Title.style" when the item has a
				// non-string "style" value.
				style =  rootStyle + "." + currentItem;
				if (item.containsKey("style")) // if style was explicitly declared, but didn't exist in the getString above
					style += ".style";
			}
		}
		return style;
	}
	
	/**
	 * Returns the string contained in item. A "text" value is used as is; a "string" value is looked up in this
	 * view's strings file first and then in the global strings.
	 * @param item
	 * @return
	 */
	public String getString(Dictionary item)
	{
		// Never returns null. "text" takes precedence over "string", and an unknown string name or
		// neither key gives "".
		String string = "";
		Object dictValue = item.get("text");
		if (dictValue != null)
		{
			string = item.getString("text", "");
		}
		else if(item.get("string") != null)
		{
			string = null;
			String stringName = item.getString("string");
			if (stringFetcher != null)
			{
				string = stringFetcher.getString(stringName);
			}
			if (string == null)
			{
				string = Strings.getString(stringName);
			}
			if (string == null)
			{
				string = "";
			}
		}
		return string;
	}
	
	public Size getDefaultSize()
	{
		return defaultSize;
	}
	
	/**
	 * Used by subclasses to create views of types that are not registered with addItemCreator. 
	 * @param layoutName The string in the type field of the layout dictionary.
	 * @param item The layout dictionary that describes the view to be created.
	 * @return The view represented by layoutName, or null if this class cannot create it.
	 */
	protected View createItem(String layoutName, Dictionary item)
	{
		return null;
	}
	
	/* ************************************************* LAYOUT CREATION FUNCS *************************************************** */
	private View createView(Dictionary item)
	{
		View view = new View();
		view.setSize(item.getSize("size", defaultSize));
		return view;
	}
	
	private Label createLabel(Dictionary item)
	{
		String contents = getString(item);
		String style = getExistingStyle(item);
		Label label = new Label(style);
		label.setText(contents);
		
		// Handle whether this property wraps or not
		label.setWraps(item.getBoolean("wraps"));
		
		// Specified size will override the label's auto sizing
		Size labelSize = item.getSize("size", new Size());
		
		// Only size the label if the size was set via the item dictionary
		if (!labelSize.equals(new Size()))
		{
			label.setSize(item.getSize("size"));
		}
		else
		{
			label.sizeToFit();
		}
		
		// Handle text justification after we have properly set the size so that the
		// alignment will work correctly
		label.setAlignment(item.getAlignment("alignment"));
		
		return label;
	}
	
	private LayoutView createLayoutView(Dictionary item)
	{ 
		String style = getStyle(item);
		String rootStyle = getStyle(item, this.rootStyle);
		
		boolean containsStyle = item.keySet().contains("style");
		if(containsStyle)
		{
			Dictionary tempDict = rootProperties.getChildDictionary(style, true);
			tempDict = tempDict.getMergedDictionary(Layout.getDefaultProperties().getMergedChildDictionary(style, null));
			item = item.getMergedDictionary(tempDict);
		}
		// The nested view gets this view as its parent, so types it cannot create fall back to
		// this view's creators. This view's own size is set only after its items are made, so the
		// nested view is given the size that this view is about to take.
		LayoutView view = new LayoutView(this, rootStyle, style, defaultSize, item);
		return view;
	}
	
	private ImageView createSprite(Dictionary item)
	{
		ImageView sprite = new ImageView(item.getString("image"));
		return sprite;
	}

	private View createSecretSprite(Dictionary item)
	{
		SecretSprite sprite = new SecretSprite(item.getString("image"));
		return sprite;
	}
	
	private ImageView create9Point(Dictionary item)
	{
		ImageView view = new ImageView();
		Image image = Image.getImage(item.getString("image"));
		view.setImage(image);
		String fillMode = item.getString("fill");
		if (fillMode != null)
		{
			// An unrecognised fill value leaves the ImageView's default draw mode; only a missing
			// value selects STRETCH.
			if (fillMode.equals("repeat"))
			{
				view.setDrawMode(ImageView.DrawMode.TILE);
			}
			else if (fillMode.equals("repeat edges"))
			{
				view.setDrawMode(ImageView.DrawMode.TILE_EDGES);
			}
			else if (fillMode.equals("stretch"))
			{
				view.setDrawMode(ImageView.DrawMode.STRETCH);
			}
			else if (fillMode.equals("stretch edges"))
			{
				view.setDrawMode(ImageView.DrawMode.STRETCH_EDGES);
			}
		}
		else
		{
			view.setDrawMode(ImageView.DrawMode.STRETCH);
		}
		
		Insets insets = item.getInsets("insets", new Insets());
				
		// If any of the checked insets is within [-1, 1], treat the insets as fractions of the image size
		if (Math.abs(insets.bottom) <= 1 || Math.abs(insets.right) <= 1 ||
				Math.abs(insets.top) <= 1 || Math.abs(insets.left) <= 1)
		{
			// Fractional insets are converted to pixels and truncated: left/right by image width,
			// top/bottom by image height. For example, 0.25 on a 40-pixel-wide image gives 10.
			insets.left = (int)(insets.left * image.getWidth());
			insets.right = (int)(insets.right * image.getWidth());
			insets.top = (int)(insets.top * image.getHeight());
			insets.bottom = (int)(insets.bottom * image.getHeight());
		}
		view.setEdgeInsets(insets);
		
		view.setSize(item.getSize("size", defaultSize));
		return view;
	}
	
	private Button createButton(Dictionary item)
	{
		String style = getExistingStyle(item);		
		String contents = getString(item);
	
		if (contents.length() == 0)
		{
			contents = "";
		}
		Button button = new Button(style);
		button.setTitle(contents);
		Size buttonSize = item.getSize("size");
		if (buttonSize != null)
			button.setSize(buttonSize);
		
		// The generic click sound is a default, used only when the button's style supplied none.
		if(button.getClickSound() == null)
		{
			button.setClickSound(SoundEffect.getSoundEffectNamed("generic_button.ogg"));
		}
		return button;
	}
	
	private ScrollView createScrollView(Dictionary item)
	{
		ScrollView ret = new ScrollView();
		
		// Set up the page size
		Size pageSize = item.getSize("pageSize", null);
		// "pageSize" takes precedence over pageWidth/pageHeight. A zero width or height leaves
		// that page dimension unset.
		if (pageSize != null)
		{
			ret.setPageWidth((int) pageSize.width);
			ret.setPageHeight((int) pageSize.height);
		}
		else
		{
			int pageWidth = item.getInt("pageWidth", 0);
			int pageHeight = item.getInt("pageHeight", 0);
			if (pageWidth != 0)
				ret.setPageWidth(pageWidth);
			if (pageHeight != 0)
				ret.setPageHeight(pageHeight);
		}
		
		Dictionary contentDict = item.getDictionary("content");
		// Only a nested item of type "content" becomes the scroll content. A failure there is
		// logged, and the scroll view is still returned without content.
		if (contentDict != null && contentDict.getString("type", "").equals(ITEM_LAYOUTVIEW))
		{
			try
			{
				View contentView = createLayoutView(contentDict);
				contentView.sizeToFit();
				ret.setContentView(contentView);
			} catch (Exception e)
			{
				Log.w("Layout View", "Error while creating content view for "+ currentItem + "(" + rootStyle + ", " + childStyle + ")", e);
			}
		}
		
		addSubview(ret);
		ret.removeFromParent();
		return ret;
	}
}
