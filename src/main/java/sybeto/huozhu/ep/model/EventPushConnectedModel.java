package sybeto.huozhu.ep.model;

/**
 * EventBus event: the push service is connected, so its registration id can be saved.
 */
public class EventPushConnectedModel {
}
