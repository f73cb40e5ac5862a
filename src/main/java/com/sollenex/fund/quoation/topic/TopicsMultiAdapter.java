/*
 * Registers the image topic card delegate and the tail row delegate, which are the two row types
 * TopicsPresenterImpl puts into the list it shows.
 */
package com.sollenex.fund.quoation.topic;

import com.sollenex.fund.commonlib.adapter.MultiTypeAdapter;
import com.sollenex.fund.quoation.topic.component.ImageTopicComponent;
import com.sollenex.fund.quoation.topic.component.TopicsTailDelegate;

public class TopicsMultiAdapter extends MultiTypeAdapter {

    public TopicsMultiAdapter(){
        addDelegate(new ImageTopicComponent());
        addDelegate(new TopicsTailDelegate());
    }
}
