/*
 * Sends each device event to every attached Interface_Observer_BP3, with one notify method per
 * callback. Each notify method walks a snapshot from observers(), so attaching or detaching during
 * a callback affects only later events. Observers run in attach order on the caller's thread. An
 * exception from one observer stops delivery to the observers after it.
 */
package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_BP3
{
  /**
   * The field is public and untyped, so entries added here directly bypass attach. They are cast
   * to Interface_Observer_BP3 only when an event is sent.
   */
  public Vector observersVector = new Vector();
  
  /**
   * Vector.clone is synchronized, so the copy stays consistent even if another thread attaches at
   * the same moment.
   */
  public Enumeration observers()
  {
    return ((Vector)this.observersVector.clone()).elements();
  }
  
  /**
   * There is no duplicate check: an observer attached twice receives each event twice.
   */
  public void attach(Interface_Observer_BP3 observer)
  {
    this.observersVector.add(observer);
  }
  
  /**
   * Removes only the first equal entry, and an observer that is not attached is ignored.
   */
  public void detach(Interface_Observer_BP3 observer)
  {
    this.observersVector.remove(observer);
  }
  
  public void notifyObserverInden()
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgInden();
    }
  }
  
  public void notifyObserverBattery(int power)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgBattery(power);
    }
  }
  
  public void notifyObserverErrorMsg(int error_loc)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgError(error_loc);
    }
  }
  
  public void notifyObserverAngle(int angle)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgAngle(angle);
    }
  }
  
  public void notifyObserverZoreIng()
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgZeroIng();
    }
  }
  
  public void notifyObserverZoreOver()
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgZeroOver();
    }
  }
  
  public void notifyObserverPressure(int pressure)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgPressure(pressure);
    }
  }
  
  /**
   * The same values array goes to each observer, so a change one observer makes is visible to the
   * observers after it.
   */
  public void notifyObserverMeasure(int pressure, int[] values, boolean end)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgMeasure(pressure, values, end);
    }
  }
  
  public void notifyObserverPowerOff(BluetoothDevice device)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgPowerOff(device);
    }
  }
  
  /**
   * paraAll is passed by reference to every observer, the same way values is above.
   */
  public void notifyObserverResult(int[] paraAll)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgResult(paraAll);
    }
  }
  
  public void notifyObserverRestart()
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgRestart();
    }
  }
  
  public void notifyObserverStart()
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgStart();
    }
  }
  
  public void notifyObserverUserStatus(int userStatus)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements()) {
      ((Interface_Observer_BP3)enumeration.nextElement()).msgUserStatus(userStatus);
    }
  }
}
