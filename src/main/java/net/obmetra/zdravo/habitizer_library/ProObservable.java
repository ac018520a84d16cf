package net.obmetra.zdravo.habitizer_library;

/**
 * Observabels, that notifies their observers by changing Pro version of
 * the application
 */
public interface ProObservable {

    /**
     * Observers registered here receive update(isPro) when notifyObservers runs.
     */
    public void registerObserver(ProObserver observer);

    public void removeObserver(ProObserver observer);

    public void notifyObservers();
}
