/*
 * Thread that, when started, reports user status 8 through the owner's hs3Subject.
 */
package com.brivaza.android.sdk.hs.bluetooth;

 final class Hs3Status8Notifier extends Thread{
	
	final HS3Control owner;
	
	Hs3Status8Notifier(HS3Control parent) {
		owner = parent;
	}
	
	@Override
	public void run() {
		owner.hs3Subject.notifyObserverUserStatus(8);
	}


}
