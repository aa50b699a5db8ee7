package com.selnenia.cedarkiosk.data.cache.object;

import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.Subscription;

/**
 * A cart entry as CartCacheProvider reads it back: the issue with its publication and the chosen
 * subscription, null when the issue alone is bought. Only the Issue part is parcelled.
 */
public class CartIssue extends Issue {

    private Publication publication;
    private Subscription subscription;

    public Publication getPublication() {
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
