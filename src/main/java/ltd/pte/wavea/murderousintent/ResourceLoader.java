/*
 * Reads a whole resource into a byte array, looking it up by name in the app's own package.
 * loadRawBytes fixes the resource type to "raw", while loadRawBytesOfType takes the type as an
 * argument. Both return null when the name resolves to no resource or when reading throws
 * IOException.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader
{
	public static byte[] loadRawBytes(Context context, String resName) {
		byte bytes[] = null;

		Resources resources = context.getResources();

		try {
			int i = context.getResources().getIdentifier(resName, "raw",
					context.getPackageName());
			// getIdentifier returns 0 when no resource of that name and type exists, and the
			// method then returns null.
			if (i != 0) {
				InputStream inputstream = resources.openRawResource(i);
				// The buffer is sized from available() and filled by a single read.
				byte buffer[] = new byte[inputstream.available()];
				inputstream.read(buffer);
				inputstream.close();
				bytes = buffer;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static byte[] loadRawBytesOfType(Context context, String name, String resType) {
		
        byte ret[] = null;
        
        Resources rs = context.getResources();
        try
        {
        	// Same lookup as above but with a caller-chosen type, so a name of "intro" with type
        	// "raw" resolves the same resource that loadRawBytes would.
        	int resId = context.getResources().getIdentifier(name,
					resType , context.getPackageName());
            if(resId != 0)
            {
                InputStream is = rs.openRawResource(resId);
                byte buffer[] = new byte[is.available()];
                is.read(buffer);
                is.close();
                ret = buffer;
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
