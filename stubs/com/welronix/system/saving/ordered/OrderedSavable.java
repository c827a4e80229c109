/* Stand-in for the Welronix engine's OrderedSavable: an object that writes its fields in order to an OrderedStateSaver. */
package com.welronix.system.saving.ordered;

public interface OrderedSavable {
	void saveState(OrderedStateSaver saver);
}
