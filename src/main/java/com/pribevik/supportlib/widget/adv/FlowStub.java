package com.pribevik.supportlib.widget.adv;

/* package */  class FlowStub {
	
}
