package cny.sency.com.senayancity.games;

/**
 * One game in the game list: its name and its id.
 */
public class GameListArray {
    private final String name;
    private final String id;

    public GameListArray(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
