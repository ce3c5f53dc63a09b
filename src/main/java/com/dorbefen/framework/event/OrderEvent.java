/*
 * Event carrying two integer order status values and an optional sender, which stays null when the
 * two-argument constructor is used.
 */
package com.dorbefen.framework.event;

 public class OrderEvent extends BaseEvent {
    public int orderStatus1;
    public int orderStatus2;

     public OrderEvent(int orderStatus1,int orderStatus2) {
         this.orderStatus1 = orderStatus1;
         this.orderStatus2 = orderStatus2;
     }

     public OrderEvent(int orderStatus1, int orderStatus2, String sender) {
        this.orderStatus1 = orderStatus1;
        this.orderStatus2 = orderStatus2;
        this.sender = sender;
    }
}
