/*
 * Sends infrared through a vendor system service registered as "irda" and reached by reflection.
 * The constructor looks up the service and its first public method named write_irsend, clearing
 * the service when that method is missing so isSupported returns false. write formats the
 * frequency and pattern into one comma-separated string and invokes that method with it. start and
 * stop do nothing.
 */
package com.raltevex.prodiagnosticscore.utils.infrared;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SamsungInfraredService extends InfraredService {

    private Object irdaService;
    private Method writeIrsendMethod;

    public SamsungInfraredService()
    {
        this.irdaService = ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService("irda");
        if(this.irdaService == null) {
            logger.log(Logger.Level.ERROR, "Could not find service %1$s", "irda");
            return;
        }

        Method [] methods = this.irdaService.getClass().getMethods();
        // getMethods returns methods in no fixed order, so if several overloads share the name,
        // which one is kept is not fixed.
        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            if (method.getName().equals("write_irsend"))
            {
                this.writeIrsendMethod = method;
                break;
            }
        }
        if (this.writeIrsendMethod == null)
        {
            logger.log(Logger.Level.ERROR, "Could find %1$s method", "write_irsend");
            // Dropping the service makes isSupported false, which is how the factory moves past
            // this class when the method is absent.
            this.irdaService = null;
            return;
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean write(int frequency, int[] irPattern) {
        // comma-separated: frequency followed by the pattern values
        StringBuilder data = new StringBuilder();
        data.append(Integer.toString(frequency));

        // An empty pattern returns false without invoking anything; e.g. frequency 38000 with
        // pattern [100, 200] builds "38000,100,200".
        if (irPattern.length > 0)
        {
            data.append(",");
            for (int i = 0; i < irPattern.length; i++)
            {
                data.append(Integer.toString(irPattern[i]));
                if (i + 1 < irPattern.length)
                    data.append(",");
            }
        }
        else
            return false;

        // Reflection errors, including a parameter list that does not take one String, are
        // logged and write returns false.
        try {
            this.writeIrsendMethod.invoke(this.irdaService, data.toString());
        } catch (IllegalAccessException e) {
            logger.log(Logger.Level.ERROR, e);
            return false;
        } catch (IllegalArgumentException e) {
            logger.log(Logger.Level.ERROR, e);
            return false;
        } catch (InvocationTargetException e) {
            logger.log(Logger.Level.ERROR, e);
            return false;
        }

        return true;
    }

    @Override
    public boolean isSupported() {
        return this.irdaService != null;
    }
}
