/*
 * When run, passes a new ah built from the manager's e and h to its b.execute.
 */
package com.xiaomi.clientreport.b;

import com.xiaomi.push.ah;

class d implements Runnable {
    final b a;

    d(b manager) {
        this.a = manager;
    }

    @Override
    public void run() {
        this.a.b.execute(new ah(this.a.e, this.a.h));
    }
}
