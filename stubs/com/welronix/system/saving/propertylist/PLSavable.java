/*
 * Stand-in for the Welronix engine's PLSavable: an object saved as a property-list dictionary by PLStateSaver and
 * rebuilt by PLStateLoader through its (PLStateLoader) or no-argument constructor, then initWithStateLoader.
 */
package com.welronix.system.saving.propertylist;

import com.welronix.system.saving.StateSaverException;

public interface PLSavable {
	void saveState(PLStateSaver saver);

	void initWithStateLoader(PLStateLoader loader) throws StateSaverException;
}
