/*
 * When run, passes a new ah built from the manager's e and g to its b.execute.
 */
package com.xiaomi.clientreport.b;

import com.xiaomi.push.ah;

class c implements Runnable {
    final b a;

    c(b manager) {
        this.a = manager;
    }

    @Override
    public void run() {
        this.a.b.execute(new ah(this.a.e, this.a.g));
    }
}
