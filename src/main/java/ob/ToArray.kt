/*
 * Copies a collection's elements into an array, taking the count from its iterator; size only sets
 * the first capacity. Both overloads grow the buffer by about half when the iterator outlasts it,
 * and trim the result or mark its end with a null when the iterator ends early.
 */
package ob

import java.util.Arrays

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)
public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if(size == 0) return EMPTY_ARRAY
    val it = collection.iterator()
    
    if(!it.hasNext()) return EMPTY_ARRAY
        
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while(true) {
    	result[i++] = it.next()
    	if(i >= result.size) {
    		if(!it.hasNext()) return result
    		// Grows by half, rounded up: i = 2 gives 7 ushr 1 = 3, and i = 3 gives 5. If i * 3 + 1
    		// overflows, the result can fall to i or below, and the cap below takes over.
    		var newSize = (i * 3 + 1) ushr 1
    		if(newSize <= i) {
    			if(i >= Integer.MAX_VALUE - 2)
    				throw OutOfMemoryError()
    			newSize = Integer.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
    	}else if(!it.hasNext())
    		return Arrays.copyOf(result, i)
    }
}

public fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // a null destination array is rejected before the collection is read
    if (array == null) throw NullPointerException()
    val size = collection.size
    if(size == 0) {
    	if (array.size > 0 )
    		array[0] = null
    	return array
    }
    val it = collection.iterator()
    
    if(!it.hasNext()) {
    	if (array.size > 0 )
    		array[0] = null
    	return array
    }
    // Reuses the caller's array when the reported size fits. Otherwise it makes a new array of the
    // same component type, so a String[] yields a String[].
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while(true) {
    	result[i++] = it.next()
    	if(i >= result.size) {
    		if(!it.hasNext()) return result
    		var newSize = (i * 3 + 1) ushr 1
    		if(newSize <= i) {
    			if(i >= Integer.MAX_VALUE - 2)
    				throw OutOfMemoryError()
    			newSize = Integer.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
    	}else if(!it.hasNext()) {
    		// Only a reused array gets a null after the last element. A new array is trimmed
    		// instead.
    		if (result === array) {
    			array[i] = null
    			return array
    		}else {
                return Arrays.copyOf(result, i)
            }
    	}
    }
}
